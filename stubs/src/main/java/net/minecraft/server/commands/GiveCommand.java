// Stand-in for Minecraft's net.minecraft.server.commands.GiveCommand (not served here): /give <targets> <item> [count]
// with a plain item id (no components); the stack goes into each player's inventory.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;

import java.util.Collection;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class GiveCommand {
    private static final DynamicCommandExceptionType ERROR_UNKNOWN_ITEM =
            new DynamicCommandExceptionType(id -> new LiteralMessage("Unknown item '" + id + "'"));

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("give").requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.argument("targets", EntityArgument.players())
                        .then(Commands.argument("item", ResourceLocationArgument.id())
                                .executes(context -> give(context, 1))
                                .then(Commands.argument("count", IntegerArgumentType.integer(1))
                                        .executes(context -> give(context, IntegerArgumentType.getInteger(context, "count")))))));
    }

    private static int give(CommandContext<CommandSourceStack> context, int count) throws CommandSyntaxException {
        ResourceLocation id = ResourceLocationArgument.getId(context, "item");
        Item item = BuiltInRegistries.ITEM.getOptional(id).orElseThrow(() -> ERROR_UNKNOWN_ITEM.create(id));
        Collection<ServerPlayer> targets = EntityArgument.getPlayers(context, "targets");
        for (ServerPlayer player : targets) {
            // Adds one stack holding the whole count, with no split into max-size stacks, no drop
            // of what does not fit and no upper limit, all of which the game has.
            player.getInventory().add(new ItemStack(item, count));
        }
        Component name = new ItemStack(item, count).getHoverName();
        // Single-target message even for several players, unlike the game.
        context.getSource().sendSuccess(() -> Component.translatable("commands.give.success.single", count, name,
                targets.iterator().next().getDisplayName()), true);
        return targets.size();
    }
}
