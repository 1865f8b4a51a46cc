// Stand-in for Minecraft's net.minecraft.server.commands.AttributeCommand (not served here): /attribute <target>
// <attribute> get | base get | base set <value> | modifier add <id> <amount> <operation> | modifier remove <id>,
// for players (the stand-in's entity argument takes players only).
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;

import java.util.Locale;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public class AttributeCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        RequiredArgumentBuilder<CommandSourceStack, Double> modifierValue = Commands.argument("value", DoubleArgumentType.doubleArg());
        for (AttributeModifier.Operation operation : AttributeModifier.Operation.values()) {
            modifierValue.then(Commands.literal(operation.name().toLowerCase(Locale.ROOT)).executes(c -> {
                ResourceLocation id = ResourceLocationArgument.getId(c, "id");
                AttributeInstance instance = instance(c);
                if (instance.hasModifier(id)) throw error("commands.attribute.failed.modifier_already_present", id, name(c), target(c));
                // The modifier is added as transient here, unlike Minecraft, whose /attribute
                // modifier add makes it permanent so it is saved with the entity.
                instance.addTransientModifier(new AttributeModifier(id, DoubleArgumentType.getDouble(c, "value"), operation));
                return success(c, "commands.attribute.modifier.add.success", id, name(c), target(c));
            }));
        }
        dispatcher.register(Commands.literal("attribute").requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.argument("target", EntityArgument.player())
                        .then(Commands.argument("attribute", ResourceLocationArgument.id())
                                .then(Commands.literal("get").executes(c -> get(c, "commands.attribute.value.get.success", instance(c).getValue())))
                                .then(Commands.literal("base")
                                        .then(Commands.literal("get").executes(c -> get(c, "commands.attribute.base_value.get.success", instance(c).getBaseValue())))
                                        .then(Commands.literal("set").then(Commands.argument("value", DoubleArgumentType.doubleArg()).executes(c -> {
                                            double value = DoubleArgumentType.getDouble(c, "value");
                                            instance(c).setBaseValue(value);
                                            return success(c, "commands.attribute.base_value.set.success", name(c), target(c), value);
                                        }))))
                                .then(Commands.literal("modifier")
                                        .then(Commands.literal("add").then(Commands.argument("id", ResourceLocationArgument.id()).then(modifierValue)))
                                        .then(Commands.literal("remove").then(Commands.argument("id", ResourceLocationArgument.id()).executes(c -> {
                                            ResourceLocation id = ResourceLocationArgument.getId(c, "id");
                                            if (!instance(c).removeModifier(id)) throw error("commands.attribute.failed.no_modifier", name(c), target(c), id);
                                            return success(c, "commands.attribute.modifier.remove.success", id, name(c), target(c));
                                        })))))));
    }

    private static Component target(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        return EntityArgument.getPlayer(c, "target").getName();
    }

    private static Attribute attribute(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ResourceLocation id = ResourceLocationArgument.getId(c, "attribute");
        // The attribute is looked up only here, when the command runs, in this stub, unlike
        // Minecraft, whose resource argument suggests attributes and rejects unknown ones while
        // parsing.
        Attribute attribute = BuiltInRegistries.ATTRIBUTE.get(id);
        if (attribute == null) throw error("argument.resource.not_found", id, "attribute");
        return attribute;
    }

    private static Component name(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        return Component.translatable(attribute(c).getDescriptionId());
    }

    private static AttributeInstance instance(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        AttributeInstance instance = EntityArgument.getPlayer(c, "target").getAttribute(BuiltInRegistries.ATTRIBUTE.wrapAsHolder(attribute(c)));
        if (instance == null) throw error("commands.attribute.failed.no_attribute", target(c), name(c));
        return instance;
    }

    private static int get(CommandContext<CommandSourceStack> c, String key, double value) throws CommandSyntaxException {
        success(c, key, name(c), target(c), value);
        // No scale argument exists here, so the result is the value cast to int, unlike Minecraft,
        // where get and base get take an optional scale and return the value times it, cast.
        return (int) value;
    }

    private static int success(CommandContext<CommandSourceStack> c, String key, Object... args) {
        c.getSource().sendSuccess(() -> Component.translatable(key, args), false);
        return 1;
    }

    private static CommandSyntaxException error(String key, Object... args) {
        return new DynamicCommandExceptionType(k -> Component.translatable(key, args)).create(key);
    }
}
