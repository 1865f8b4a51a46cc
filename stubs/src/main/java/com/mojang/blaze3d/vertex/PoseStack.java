// Stand-in for Mojang's com.mojang.blaze3d.vertex.PoseStack (not served here): a stack of transforms, each a JOML
// matrix made of translations, scales and rotations (mulPose).
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class PoseStack {
    private final Deque<Pose> poses = new ArrayDeque<>();

    public PoseStack() {
        poses.push(new Pose(new Matrix4f()));
    }

    public void translate(float x, float y, float z) {
        poses.peek().pose.translate(x, y, z);
    }

    public void scale(float x, float y, float z) {
        poses.peek().pose.scale(x, y, z);
    }

    public void mulPose(Quaternionf rotation) {
        poses.peek().pose.rotate(rotation);
    }

    public void pushPose() {
        poses.push(new Pose(new Matrix4f(poses.peek().pose)));
    }

    public void popPose() {
        if (poses.size() == 1) {
            throw new IllegalStateException("Pose stack underflow");
        }
        poses.pop();
    }

    public Pose last() {
        return poses.peek();
    }

    /** One transform. x/y/z map a coordinate along its own axis, as the GUI (which never rotates) draws. */
    public static final class Pose {
        /**
         * Only a position matrix is kept here, while the real Pose also carries a normal matrix
         * that scale and mulPose update too.
         */
        private final Matrix4f pose;

        Pose(Matrix4f pose) {
            this.pose = pose;
        }

        public Matrix4f pose() {
            return pose;
        }

        public float x(float x) {
            return x * pose.m00() + pose.m30();
        }

        public float y(float y) {
            return y * pose.m11() + pose.m31();
        }

        public float z(float z) {
            return z * pose.m22() + pose.m32();
        }
    }
}
