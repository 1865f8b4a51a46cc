// Stand-in for NeoForge's net.neoforged.neoforge.common.ModConfigSpec (not served here): a config layout built with
// sections, comments, ranges, enums and lists; it repairs a loaded night-config TOML file (missing or invalid
// values get their defaults or are clamped, comments are written) and reads and writes the values in it.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import net.neoforged.fml.config.IConfigSpec;

import org.jetbrains.annotations.Nullable;

public class ModConfigSpec implements IConfigSpec {
    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String> levelComments;
    @Nullable
    private CommentedFileConfig config;

    private ModConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> levelComments) {
        this.values = values;
        this.levelComments = levelComments;
    }

    public boolean isLoaded() {
        return config != null;
    }

    public void save() {
        if (config == null) throw new IllegalStateException("Cannot save config value without assigned Config object present");
        config.save();
    }

    @Override
    public void acceptConfig(@Nullable CommentedFileConfig config) {
        this.config = config;
    }

    @Override
    public boolean correct(CommentedConfig config) {
        boolean changed = false;
        for (ConfigValue<?> value : values) {
            Object raw = config.get(value.path);
            if (raw == null || !value.isValid(raw)) {
                config.set(value.path, value.corrected(raw));
                changed = true;
            }
        }
        List<Map.Entry<List<String>, String>> comments = new ArrayList<>(levelComments.entrySet());
        values.forEach(value -> comments.add(Map.entry(value.path, value.comment)));
        for (Map.Entry<List<String>, String> comment : comments) {
            if (!Objects.equals(config.getComment(comment.getKey()), comment.getValue())) {
                config.setComment(comment.getKey(), comment.getValue());
                changed = true;
            }
        }
        return changed;
    }

    public static class Builder {
        private final List<String> currentPath = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String> levelComments = new LinkedHashMap<>();
        private String comment = "";

        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public Builder comment(String... comment) {
            this.comment = String.join("\n", comment);
            return this;
        }

        public Builder push(String path) {
            currentPath.addAll(Arrays.asList(path.split("\\.")));
            if (!comment.isEmpty()) levelComments.put(List.copyOf(currentPath), comment);
            comment = "";
            return this;
        }

        public Builder pop() {
            currentPath.remove(currentPath.size() - 1);
            return this;
        }

        public ModConfigSpec build() {
            ModConfigSpec spec = new ModConfigSpec(List.copyOf(values), levelComments);
            values.forEach(value -> value.spec = spec);
            return spec;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            comment = "";
            return value;
        }

        private List<String> path(String name) {
            List<String> path = new ArrayList<>(currentPath);
            path.addAll(Arrays.asList(name.split("\\.")));
            return List.copyOf(path);
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(path(path), defaultValue, comment));
        }

        public <T> ConfigValue<T> define(String path, T defaultValue, Predicate<Object> validator) {
            return add(new ConfigValue<>(path(path), defaultValue, comment, validator));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(path(path), defaultValue, withRange(min, max), min, max));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(new DoubleValue(path(path), defaultValue, withRange(min, max), min, max));
        }

        public <V extends Enum<V>> EnumValue<V> defineEnum(String path, V defaultValue) {
            String allowed = Arrays.stream(defaultValue.getDeclaringClass().getEnumConstants()).map(Enum::name)
                    .collect(Collectors.joining(", "));
            return add(new EnumValue<>(path(path), defaultValue, withLine("Allowed Values: " + allowed)));
        }

        /**
         * Both list definitions here ignore newElementSupplier, unlike NeoForge, which uses it to
         * make the value of an element added to the list in the config screen.
         */
        public <T> ConfigValue<List<? extends T>> defineList(String path, List<? extends T> defaultValue,
                Supplier<T> newElementSupplier, Predicate<Object> elementValidator) {
            return add(new ListValue<>(path(path), defaultValue, comment, elementValidator, false));
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String path, List<? extends T> defaultValue,
                Supplier<T> newElementSupplier, Predicate<Object> elementValidator) {
            return add(new ListValue<>(path(path), defaultValue, comment, elementValidator, true));
        }

        private String withRange(Object min, Object max) {
            return withLine("Range: " + min + " ~ " + max);
        }

        private String withLine(String line) {
            return comment.isEmpty() ? line : comment + "\n" + line;
        }
    }

    /** Reads live from the loaded file; before loading there is nothing to read, as in the game. */
    public static class ConfigValue<T> implements Supplier<T> {
        private final List<String> path;
        private final T defaultValue;
        private final String comment;
        private final Predicate<Object> validator;
        private ModConfigSpec spec;

        ConfigValue(List<String> path, T defaultValue, String comment, Predicate<Object> validator) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.comment = comment.isEmpty() ? null : comment;
            this.validator = validator;
        }

        public List<String> getPath() {
            return path;
        }

        @Override
        public T get() {
            if (spec == null || spec.config == null) throw new IllegalStateException("Cannot get config value before config is loaded.");
            Object raw = spec.config.get(path);
            return raw == null ? defaultValue : convert(raw);
        }

        public void set(T value) {
            if (spec == null || spec.config == null) throw new IllegalStateException("Cannot set config value before config is loaded.");
            spec.config.set(path, stored(value));
        }

        boolean isValid(Object raw) {
            return validator.test(raw);
        }

        Object corrected(@Nullable Object raw) {
            return stored(defaultValue);
        }

        @SuppressWarnings("unchecked")
        T convert(Object raw) {
            return (T) raw;
        }

        Object stored(T value) {
            return value;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue, String comment) {
            super(path, defaultValue, comment, raw -> raw instanceof Boolean);
        }
    }

    /** Out-of-range numbers are clamped; other values fall back to the default. */
    public static class IntValue extends ConfigValue<Integer> {
        private final int min;
        private final int max;

        IntValue(List<String> path, int defaultValue, String comment, int min, int max) {
            super(path, defaultValue, comment, raw -> raw instanceof Integer i && i >= min && i <= max);
            this.min = min;
            this.max = max;
        }

        @Override
        Object corrected(@Nullable Object raw) {
            return raw instanceof Number n ? (int) Math.max(min, Math.min(max, n.longValue())) : super.corrected(raw);
        }

        @Override
        Integer convert(Object raw) {
            return ((Number) raw).intValue();
        }
    }

    /** Out-of-range numbers (and whole numbers) are clamped and stored as decimals; others fall back to the default. */
    public static class DoubleValue extends ConfigValue<Double> {
        private final double min;
        private final double max;

        DoubleValue(List<String> path, double defaultValue, String comment, double min, double max) {
            super(path, defaultValue, comment, raw -> raw instanceof Double d && d >= min && d <= max);
            this.min = min;
            this.max = max;
        }

        @Override
        Object corrected(@Nullable Object raw) {
            return raw instanceof Number n ? Math.max(min, Math.min(max, n.doubleValue())) : super.corrected(raw);
        }

        @Override
        Double convert(Object raw) {
            return ((Number) raw).doubleValue();
        }
    }

    /** Stored by name; names match ignoring case. */
    public static class EnumValue<T extends Enum<T>> extends ConfigValue<T> {
        private final Class<T> enumClass;

        EnumValue(List<String> path, T defaultValue, String comment) {
            super(path, defaultValue, comment, raw -> find(defaultValue.getDeclaringClass(), raw) != null);
            this.enumClass = defaultValue.getDeclaringClass();
        }

        @Nullable
        private static <T extends Enum<T>> T find(Class<T> enumClass, Object raw) {
            for (T constant : enumClass.getEnumConstants()) {
                if (constant == raw || raw instanceof String name && constant.name().equalsIgnoreCase(name)) return constant;
            }
            return null;
        }

        @Override
        T convert(Object raw) {
            return find(enumClass, raw);
        }

        @Override
        Object stored(T value) {
            return value.name();
        }
    }

    /** Invalid elements are dropped; a list that is then empty without being allowed to be falls back to the default. */
    private static class ListValue<T> extends ConfigValue<List<? extends T>> {
        private final Predicate<Object> elementValidator;
        private final boolean allowEmpty;

        ListValue(List<String> path, List<? extends T> defaultValue, String comment, Predicate<Object> elementValidator,
                boolean allowEmpty) {
            super(path, defaultValue, comment, raw -> raw instanceof List<?> list && (allowEmpty || !list.isEmpty())
                    && list.stream().allMatch(elementValidator));
            this.elementValidator = elementValidator;
            this.allowEmpty = allowEmpty;
        }

        @Override
        Object corrected(@Nullable Object raw) {
            if (!(raw instanceof List<?> list)) return super.corrected(raw);
            List<?> kept = list.stream().filter(elementValidator).toList();
            return kept.isEmpty() && !allowEmpty ? super.corrected(raw) : new ArrayList<>(kept);
        }
    }
}
