// Stand-in for Minecraft's net.minecraft.client.Screenshot (not served here): copies the frame into a NativeImage
// and writes it as a PNG under <gameDirectory>/screenshots, as F2 does.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.NativeImage;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

public final class Screenshot {
    private Screenshot() {
    }

    public static void grab(File gameDirectory, @Nullable String screenshotName, RenderTarget buffer,
            Consumer<Component> messageConsumer) {
        File directory = new File(gameDirectory, "screenshots");
        directory.mkdirs();
        // With no name given, two shots taken in the same second get the same file name here,
        // unlike Minecraft, which adds a counter so each file stays separate.
        String name = screenshotName != null ? screenshotName
                : new SimpleDateFormat("yyyy-MM-dd_HH.mm.ss").format(new Date()) + ".png";
        File file = new File(directory, name);
        try (NativeImage image = takeScreenshot(buffer)) {
            image.writeToFile(file.toPath());
            messageConsumer.accept(Component.translatable("screenshot.success", file.getName()));
        } catch (IOException e) {
            messageConsumer.accept(Component.translatable("screenshot.failure", e.getMessage()));
        }
    }

    /** The frame's pixels, made opaque as the game window shows them. */
    public static NativeImage takeScreenshot(RenderTarget buffer) {
        BufferedImage frame = buffer.colorImage();
        NativeImage image = new NativeImage(buffer.width, buffer.height, false);
        for (int y = 0; y < buffer.height; y++) {
            for (int x = 0; x < buffer.width; x++) {
                image.setPixelRGBA(x, y, NativeImage.fromArgb(frame.getRGB(x, y) | 0xFF000000));
            }
        }
        return image;
    }
}
