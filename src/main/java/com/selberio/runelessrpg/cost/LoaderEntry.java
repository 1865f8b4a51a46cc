package com.selberio.runelessrpg.cost;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;

/** A spell costs file with its top resource and the position of that resource's pack. */
record LoaderEntry(ResourceLocation file, Resource resource, int pack) {}
