package com.selberio.runelessrpg.client.hud;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;

/**
 * One of the two GUI layers that draw the mana bar.
 * <ul>
 *   <li>{@link #BEHIND} draws the bar's shape, and only when the bar draws behind;</li>
 *   <li>{@link #FRONT} draws only the text when the bar draws behind, and the whole bar otherwise.</li>
 * </ul>
 */
public final class ManaHudLayer implements LayeredDraw.Layer {
	/**
	 * These two constants are the only instances; the private constructor prevents any others.
	 */
	public static final ManaHudLayer BEHIND = new ManaHudLayer(true);
	public static final ManaHudLayer FRONT = new ManaHudLayer(false);

	/** {@code true} for {@link #BEHIND}, {@code false} for {@link #FRONT}. */
	private final boolean behind;

	private ManaHudLayer(boolean behind) {
		this.behind = behind;
	}

	@Override
	public void render(GuiGraphics graphics, DeltaTracker deltaTracker) {
		ManaBar bar = ManaBar.INSTANCE;
		if (!bar.shouldRender()) {
			return;
		}
		boolean drawsBehind = bar.drawsBehind();
		// When the bar draws behind, its shape goes on the behind layer and its text on the front one;
		// otherwise the front layer draws everything.
		if (behind) {
			if (drawsBehind) {
				bar.render(graphics, ManaBar.Pass.SHAPE);
			}
		} else {
			// When the bar does not draw behind, the behind layer draws nothing, so ALL here draws
			// the whole bar exactly once.
			bar.render(graphics, drawsBehind ? ManaBar.Pass.TEXT : ManaBar.Pass.ALL);
		}
	}
}
