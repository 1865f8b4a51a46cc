// Stand-in for FML's net.neoforged.fml.config.IConfigSpec (not served here): a config layout that can check and
// repair a loaded file and then read its values from it.
package net.neoforged.fml.config;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;

import org.jetbrains.annotations.Nullable;

public interface IConfigSpec {
    /** Writes missing or invalid values (with their comments) into the config; true when anything changed. */
    boolean correct(CommentedConfig config);

    void acceptConfig(@Nullable CommentedFileConfig config);
}
