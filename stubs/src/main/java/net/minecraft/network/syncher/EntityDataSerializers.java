// Stand-in for Minecraft's net.minecraft.network.syncher.EntityDataSerializers (not served here): the serializers
// the code names.
package net.minecraft.network.syncher;

public final class EntityDataSerializers {
    /**
     * No codec here, unlike Minecraft, which writes INT as a var-int.
     */
    public static final EntityDataSerializer<Integer> INT = new EntityDataSerializer<>() {
    };

    private EntityDataSerializers() {
    }
}
