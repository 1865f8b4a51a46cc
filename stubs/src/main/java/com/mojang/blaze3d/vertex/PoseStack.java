// Stand-in for Mojang's com.mojang.blaze3d.vertex.PoseStack (not served here): a stack of transforms made of
// per-axis scale and translation (what the GUI and the callers use; no rotation).
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

public class PoseStack {
    private final Deque<Pose> poses = new ArrayDeque<>();

    public PoseStack() {
        poses.push(new Pose(1, 1, 1, 0, 0, 0));
    }

    public void translate(float x, float y, float z) {
        Pose p = poses.pop();
        poses.push(new Pose(p.sx, p.sy, p.sz, p.tx + p.sx * x, p.ty + p.sy * y, p.tz + p.sz * z));
    }

    public void scale(float x, float y, float z) {
        Pose p = poses.pop();
        poses.push(new Pose(p.sx * x, p.sy * y, p.sz * z, p.tx, p.ty, p.tz));
    }

    public void pushPose() {
        poses.push(poses.peek());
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

    /** One transform: a point p maps to p * scale + translation, per axis. */
    public static final class Pose {
        private final float sx, sy, sz, tx, ty, tz;

        Pose(float sx, float sy, float sz, float tx, float ty, float tz) {
            this.sx = sx;
            this.sy = sy;
            this.sz = sz;
            this.tx = tx;
            this.ty = ty;
            this.tz = tz;
        }

        public float x(float x) {
            return x * sx + tx;
        }

        public float y(float y) {
            return y * sy + ty;
        }

        public float z(float z) {
            return z * sz + tz;
        }
    }
}
