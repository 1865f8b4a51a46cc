// Stand-in for Mojang's com.mojang.blaze3d.vertex.BufferBuilder (not served here): records the vertices it is
// given instead of uploading them, so what a renderer emitted can be read back.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

public class BufferBuilder implements VertexConsumer {
    private final List<Vertex> vertices = new ArrayList<>();

    public List<Vertex> vertices() {
        return vertices;
    }

    public void clear() {
        vertices.clear();
    }

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        vertices.add(new Vertex(x, y, z));
        return this;
    }

    @Override
    public VertexConsumer setColor(int red, int green, int blue, int alpha) {
        current().color = alpha << 24 | red << 16 | green << 8 | blue;
        return this;
    }

    @Override
    public VertexConsumer setUv(float u, float v) {
        current().u = u;
        current().v = v;
        return this;
    }

    @Override
    public VertexConsumer setOverlay(int overlay) {
        current().overlay = overlay;
        return this;
    }

    @Override
    public VertexConsumer setLight(int light) {
        current().light = light;
        return this;
    }

    @Override
    public VertexConsumer setNormal(float x, float y, float z) {
        current().normal = new float[] {x, y, z};
        return this;
    }

    private Vertex current() {
        if (vertices.isEmpty()) {
            throw new IllegalStateException("Not building!");
        }
        return vertices.get(vertices.size() - 1);
    }

    /** One recorded vertex; colour is ARGB. */
    public static final class Vertex {
        public final float x, y, z;
        /**
         * An unset colour stays opaque white here, unlike the real BufferBuilder, which throws
         * when a vertex's format elements are not all filled.
         */
        public int color = 0xFFFFFFFF;
        public float u, v;
        public int overlay, light;
        public float[] normal;

        Vertex(float x, float y, float z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }
    }
}
