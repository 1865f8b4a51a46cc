// Stand-in for FML's net.neoforged.fml.loading.FMLEnvironment (not served here): the side the host runs as.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public class FMLEnvironment {
    public static Dist dist = Dist.CLIENT;
}
