// Stand-in for Minecraft's net.minecraft.client.renderer.MultiBufferSource (not served here): hands out one vertex
// buffer per RenderType; BufferSource records the vertices until endBatch().
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.LinkedHashMap;
import java.util.Map;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType renderType);

    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, BufferBuilder> buffers = new LinkedHashMap<>();

        @Override
        public BufferBuilder getBuffer(RenderType renderType) {
            return buffers.computeIfAbsent(renderType, type -> new BufferBuilder());
        }

        /** The batches recorded since the last endBatch(). */
        public Map<RenderType, BufferBuilder> batches() {
            return buffers;
        }

        /**
         * Only discards the recorded vertices; Minecraft's endBatch draws each batch before
         * resetting it.
         */
        public void endBatch() {
            buffers.clear();
        }
    }
}
