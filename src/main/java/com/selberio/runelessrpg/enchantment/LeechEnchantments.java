package com.selberio.runelessrpg.enchantment;

import com.selberio.runelessrpg.config.RunelessServerConfig;
import com.selberio.runelessrpg.cost.CostSettings;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentEffectComponents;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.item.enchantment.effects.EnchantmentAttributeEffect;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.enchanting.GetEnchantmentLevelEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * Mana-leech enchantments, enabled/disabled per enchantment in the server
 * config. A disabled enchantment reports level zero through the enchantment
 * level event, and its attribute effects are removed from equipped items.
 */
public final class LeechEnchantments {

	public static final ResourceKey<Enchantment> MANA_LEECH = key("mana_leech");
	public static final ResourceKey<Enchantment> SPELL_MANA_LEECH = key("spell_mana_leech");
	/**
	 * Every loop here walks this list; a new leech enchantment needs an entry here and a branch in
	 * both isEnabled methods.
	 */
	private static final List<ResourceKey<Enchantment>> ALL = List.of(MANA_LEECH, SPELL_MANA_LEECH);

	private LeechEnchantments() {
	}

	public static void register() {
		NeoForge.EVENT_BUS.addListener(LeechEnchantments::onGetEnchantmentLevel);
	}

	private static ResourceKey<Enchantment> key(String path) {
		return ResourceKey.create(Registries.ENCHANTMENT, ResourceLocation.fromNamespaceAndPath("runelessrpg", path));
	}

	/**
	 * Server-side state from the server config. Until the config spec is loaded,
	 * every enchantment counts as enabled.
	 */
	public static boolean isEnabledOnServer(ResourceKey<Enchantment> key) {
		// Keeps early calls, made before the server config is read, from disabling anything.
		if (!RunelessServerConfig.SPEC.isLoaded())
			return true;
		// Keys are compared by identity, so callers must pass these constants.
		if (key == MANA_LEECH)
			return RunelessServerConfig.MANA_LEECH_ENCHANTMENT_ENABLED.get();
		if (key == SPELL_MANA_LEECH)
			return RunelessServerConfig.SPELL_MANA_LEECH_ENCHANTMENT_ENABLED.get();
		return true;
	}

	/** Client-side state, read from {@link CostSettings#client()}. */
	private static boolean isEnabledOnClient(ResourceKey<Enchantment> key) {
		CostSettings settings = CostSettings.client();
		if (key == MANA_LEECH)
			return settings.manaLeechEnchantmentEnabled();
		if (key == SPELL_MANA_LEECH)
			return settings.spellManaLeechEnchantmentEnabled();
		return true;
	}

	/** True if both leech enchantments are enabled on the server. */
	public static boolean allEnabledOnServer() {
		return isEnabledOnServer(MANA_LEECH) && isEnabledOnServer(SPELL_MANA_LEECH);
	}

	/** True if the holder is a leech enchantment disabled in the server config. */
	public static boolean isDisabledOnServer(net.minecraft.core.Holder<Enchantment> holder) {
		for (ResourceKey<Enchantment> key : ALL)
			if (holder.is(key))
				return !isEnabledOnServer(key);
		return false;
	}

	/**
	 * The server config decides on a dedicated server and on the integrated
	 * server's own thread; everywhere else the client settings apply.
	 */
	private static boolean useServerConfig() {
		if (FMLEnvironment.dist.isDedicatedServer())
			return true;
		MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
		// On an integrated server, only the server thread reads the server config; the client
		// thread and a client with no server use the client settings.
		return server != null && server.isSameThread();
	}

	private static void onGetEnchantmentLevel(GetEnchantmentLevelEvent event) {
		// Fast exit when neither side disables anything, so most level queries skip the work
		// below.
		if (allEnabledOnServer() && isEnabledOnClient(MANA_LEECH) && isEnabledOnClient(SPELL_MANA_LEECH))
			return;
		ItemEnchantments.Mutable enchantments = event.getEnchantments();
		// Filled in lazily, at most once per event, and only when a leech enchantment is actually
		// present.
		Boolean serverSide = null;
		for (ResourceKey<Enchantment> key : ALL) {
			if (!event.isTargetting(key))
				continue;
			Optional<Holder.Reference<Enchantment>> holder = event.getHolder(key);
			if (holder.isEmpty())
				continue;
			// Absent or zero-level entries need no change.
			if (enchantments.getLevel(holder.get()) <= 0)
				continue;
			if (serverSide == null)
				serverSide = useServerConfig();
			if (serverSide ? !isEnabledOnServer(key) : !isEnabledOnClient(key))
				enchantments.set(holder.get(), 0);
		}
	}

	/**
	 * Re-reads the enchantments on all online players and synchronizes the
	 * attribute effects: gear carrying a disabled leech loses its power; on
	 * re-enabling, the effects return as long as the item still holds one.
	 */
	public static void refreshEquipment(MinecraftServer server) {
		for (ServerPlayer player : server.getPlayerList().getPlayers()) {
			HolderLookup.RegistryLookup<Enchantment> lookup = player.registryAccess()
					.lookupOrThrow(Registries.ENCHANTMENT);
			for (ResourceKey<Enchantment> key : ALL) {
				// An enchantment missing from the player's registry is skipped.
				lookup.get(key).ifPresent(holder -> refresh(player, holder, isEnabledOnServer(key)));
			}
		}
	}

	/**
	 * Removes the holder's attribute modifiers on every matching slot and adds them
	 * back when enabled.
	 */
	private static void refresh(ServerPlayer player, Holder<Enchantment> holder, boolean enabled) {
		for (EquipmentSlot slot : EquipmentSlot.values()) {
			ItemStack stack = player.getItemBySlot(slot);
			int level = stack.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY).getLevel(holder);
			// Only slots where the enchantment takes effect carry its modifiers, so other slots
			// are left alone.
			if (level <= 0 || !holder.value().matchingSlot(slot))
				continue;
			for (EnchantmentAttributeEffect effect : holder.value().getEffects(EnchantmentEffectComponents.ATTRIBUTES)) {
				AttributeInstance instance = player.getAttribute(effect.attribute());
				if (instance == null)
					continue;
				// The modifier id includes the slot name, so the removal below hits the modifier
				// made for exactly this slot.
				AttributeModifier modifier = effect.getModifier(level, slot);
				// Removing first makes the call repeatable: adding a modifier whose id is already
				// present would fail, so re-enabling never adds it twice.
				instance.removeModifier(modifier.id());
				if (enabled)
					instance.addTransientModifier(modifier);
			}
		}
	}
}
