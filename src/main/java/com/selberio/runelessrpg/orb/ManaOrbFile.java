package com.selberio.runelessrpg.orb;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;

/** One of the mana orb data files in the mana_orbs directory, plus the rank of its pack. */
record ManaOrbFile(ResourceLocation id, Resource resource, int pack) {
}
