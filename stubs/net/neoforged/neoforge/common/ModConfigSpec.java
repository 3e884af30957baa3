// Stand-in for NeoForge's ModConfigSpec: config values with their defaults and rules; a value read from the
// file that breaks its rule keeps the default, and set() changes a value at run time.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.UnmodifiableConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.jspecify.annotations.Nullable;

public class ModConfigSpec {
    private final List<ConfigValue<?>> values;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
    }

    /** Takes each value from the loaded file; a value missing or not valid keeps the default. */
    public void acceptConfig(UnmodifiableConfig data) {
        for (ConfigValue<?> value : values) {
            value.load(data.get(value.path));
        }
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();

        /** Comments only document the file, which the stand-in host does not write. */
        public Builder comment(String... comment) {
            return this;
        }

        public <V extends Enum<V>> EnumValue<V> defineEnum(String path, V defaultValue) {
            return add(new EnumValue<>(path, defaultValue, raw -> {
                for (V constant : defaultValue.getDeclaringClass().getEnumConstants()) {
                    if (raw instanceof String name && constant.name().equalsIgnoreCase(name)) {
                        return constant;
                    }
                }
                return null;
            }));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(path, defaultValue,
                    raw -> raw instanceof Number n && n.longValue() >= min && n.longValue() <= max ? n.intValue() : null));
        }

        public LongValue defineInRange(String path, long defaultValue, long min, long max) {
            return add(new LongValue(path, defaultValue,
                    raw -> raw instanceof Number n && n.longValue() >= min && n.longValue() <= max ? n.longValue() : null));
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(path, defaultValue, raw -> raw instanceof Boolean b ? b : null));
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String path, List<? extends T> defaultValue,
                Supplier<T> newElement, Predicate<Object> elementValidator) {
            // newElement is ignored in this stub, while NeoForge uses it to create the entries
            // added to the list from the config screen.
            return add(new ConfigValue<>(path, defaultValue, raw -> {
                if (raw instanceof List<?> list && list.stream().allMatch(elementValidator)) {
                    @SuppressWarnings("unchecked")
                    List<? extends T> elements = (List<? extends T>) List.copyOf(list);
                    return elements;
                }
                return null;
            }));
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(List.copyOf(values));
        }

        private <C extends ConfigValue<?>> C add(C value) {
            values.add(value);
            return value;
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final String path;
        private final T defaultValue;
        private final Function<Object, @Nullable T> parser;
        private T value;

        ConfigValue(String path, T defaultValue, Function<Object, @Nullable T> parser) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.parser = parser;
            this.value = defaultValue;
        }

        /**
         * Before acceptConfig runs, this stub returns the default, whereas NeoForge throws when a
         * value is read before its config is loaded.
         */
        @Override
        public T get() {
            return value;
        }

        /**
         * This stub changes only the in-memory value, while NeoForge also writes it into the
         * loaded config.
         */
        public void set(T value) {
            this.value = value;
        }

        private void load(@Nullable Object raw) {
            T parsed = raw == null ? null : parser.apply(raw);
            value = parsed == null ? defaultValue : parsed;
        }
    }

    public static class EnumValue<T extends Enum<T>> extends ConfigValue<T> {
        EnumValue(String path, T defaultValue, Function<Object, @Nullable T> parser) {
            super(path, defaultValue, parser);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(String path, int defaultValue, Function<Object, @Nullable Integer> parser) {
            super(path, defaultValue, parser);
        }

        public int getAsInt() {
            return get();
        }
    }

    public static class LongValue extends ConfigValue<Long> {
        LongValue(String path, long defaultValue, Function<Object, @Nullable Long> parser) {
            super(path, defaultValue, parser);
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String path, boolean defaultValue, Function<Object, @Nullable Boolean> parser) {
            super(path, defaultValue, parser);
        }
    }
}
