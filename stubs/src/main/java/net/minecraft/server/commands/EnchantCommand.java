// Stand-in for Minecraft's net.minecraft.server.commands.EnchantCommand (not served here): /enchant <targets>
// <enchantment> [level] on the main-hand item of each player (exclusive sets are not checked).
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.Collection;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;

/**
 * Targets only players here; the game's /enchant takes any entities, failing on a lone non-living
 * target and skipping non-living ones among several.
 */
public class EnchantCommand {
    private static final DynamicCommandExceptionType ERROR_UNKNOWN = new DynamicCommandExceptionType(
            id -> new LiteralMessage("Can't find element '" + id + "' of type 'minecraft:enchantment'"));
    private static final DynamicCommandExceptionType ERROR_NO_ITEM = new DynamicCommandExceptionType(
            name -> Component.translatable("commands.enchant.failed.itemless", name));
    private static final DynamicCommandExceptionType ERROR_INCOMPATIBLE = new DynamicCommandExceptionType(
            name -> Component.translatable("commands.enchant.failed.incompatible", name));
    private static final DynamicCommandExceptionType ERROR_LEVEL_TOO_HIGH = new DynamicCommandExceptionType(
            levels -> Component.translatable("commands.enchant.failed.level", (Object[]) levels));
    private static final SimpleCommandExceptionType ERROR_NOTHING_HAPPENED =
            new SimpleCommandExceptionType(Component.translatable("commands.enchant.failed"));

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("enchant").requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.argument("targets", EntityArgument.players())
                        .then(Commands.argument("enchantment", ResourceLocationArgument.id())
                                .executes(context -> enchant(context, 1))
                                .then(Commands.argument("level", IntegerArgumentType.integer(0))
                                        .executes(context -> enchant(context, IntegerArgumentType.getInteger(context, "level")))))));
    }

    private static int enchant(CommandContext<CommandSourceStack> context, int level) throws CommandSyntaxException {
        ResourceLocation id = ResourceLocationArgument.getId(context, "enchantment");
        Holder<Enchantment> enchantment = context.getSource().getServer().registryAccess().lookupOrThrow(Registries.ENCHANTMENT)
                .get(ResourceKey.create(Registries.ENCHANTMENT, id)).orElseThrow(() -> ERROR_UNKNOWN.create(id));
        if (level > enchantment.value().getMaxLevel()) {
            throw ERROR_LEVEL_TOO_HIGH.create(new Object[] {level, enchantment.value().getMaxLevel()});
        }
        Collection<ServerPlayer> targets = EntityArgument.getPlayers(context, "targets");
        int done = 0;
        for (ServerPlayer player : targets) {
            ItemStack stack = player.getMainHandItem();
            if (stack.isEmpty()) {
                if (targets.size() == 1) throw ERROR_NO_ITEM.create(player.getName().getString());
            } else if (enchantment.value().canEnchant(stack)) {
                stack.enchant(enchantment, level);
                done++;
            } else if (targets.size() == 1) {
                throw ERROR_INCOMPATIBLE.create(stack.getHoverName().getString());
            }
        }
        if (done == 0) throw ERROR_NOTHING_HAPPENED.create();
        Component name = Enchantment.getFullname(enchantment, level);
        if (targets.size() == 1) {
            context.getSource().sendSuccess(() -> Component.translatable("commands.enchant.success.single", name,
                    targets.iterator().next().getDisplayName()), true);
        } else {
            context.getSource().sendSuccess(() -> Component.translatable("commands.enchant.success.multiple", name, targets.size()), true);
        }
        return done;
    }
}
