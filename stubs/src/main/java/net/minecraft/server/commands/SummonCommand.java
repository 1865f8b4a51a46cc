// Stand-in for Minecraft's net.minecraft.server.commands.SummonCommand (not served here): /summon <entity> [<pos>]
// adds a new entity of that type at the position (default: the source's position).
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.commands.arguments.coordinates.Vec3Argument;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;

public class SummonCommand {
    private static final DynamicCommandExceptionType ERROR_UNKNOWN = new DynamicCommandExceptionType(
            id -> Component.translatable("argument.resource.not_found", id, "minecraft:entity_type"));
    private static final SimpleCommandExceptionType ERROR_FAILED =
            new SimpleCommandExceptionType(Component.translatable("commands.summon.failed"));

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("summon").requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.argument("entity", ResourceLocationArgument.id())
                        .executes(context -> spawnEntity(context.getSource(), ResourceLocationArgument.getId(context, "entity"),
                                context.getSource().getPosition()))
                        .then(Commands.argument("pos", Vec3Argument.vec3())
                                .executes(context -> spawnEntity(context.getSource(), ResourceLocationArgument.getId(context, "entity"),
                                        Vec3Argument.getVec3(context, "pos"))))));
    }

    private static int spawnEntity(CommandSourceStack source, ResourceLocation id, Vec3 pos) throws CommandSyntaxException {
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getOptional(id).orElseThrow(() -> ERROR_UNKNOWN.create(id));
        Entity entity = type.create(source.getLevel());
        if (entity == null) throw ERROR_FAILED.create();
        // Turns every entity to yaw and pitch 0 and skips the game's spawn-bounds check and mob
        // spawn setup (finalizeSpawn).
        entity.moveTo(pos.x, pos.y, pos.z, 0.0F, 0.0F);
        // The game reports a failed add as a duplicate UUID error; here it is the generic failure.
        if (!source.getLevel().addFreshEntity(entity)) throw ERROR_FAILED.create();
        source.sendSuccess(() -> Component.translatable("commands.summon.success", entity.getDisplayName()), true);
        return 1;
    }
}
