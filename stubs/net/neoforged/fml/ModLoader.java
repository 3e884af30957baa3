// Stand-in for FML's mod loading: each class-path root with a META-INF/neoforge.mods.toml is a mod; its classes
// annotated @Mod for the running side are constructed with their parameters injected by type, its classes
// annotated @EventBusSubscriber are registered on the game bus, then the registry event is posted on its mod bus.
package net.neoforged.fml;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Constructor;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class ModLoader {
    private static final String MODS_TOML = "META-INF/neoforge.mods.toml";

    private ModLoader() {
    }

    public static List<ModContainer> loadMods(Dist dist) throws IOException, ReflectiveOperationException, URISyntaxException {
        ClassLoader classLoader = ModLoader.class.getClassLoader();
        List<ModContainer> containers = new ArrayList<>();
        for (URL url : Collections.list(classLoader.getResources(MODS_TOML))) {
            Config modsToml;
            try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                modsToml = new TomlParser().parse(reader);
            }
            List<Config> mods = modsToml.get("mods");
            // Only the first [[mods]] entry of each file is read in this stub, while FML loads
            // every mod that a neoforge.mods.toml lists.
            String modId = mods.get(0).get("modId");
            ModList.get().setLoaded(modId, true);
            ModContainer container = new ModContainer(modId, BusBuilder.builder().build());
            Path root = Path.of(url.toURI()).getParent().getParent();
            for (Class<?> type : classesUnder(root, classLoader)) {
                Mod mod = type.getAnnotation(Mod.class);
                if (mod != null && mod.value().equals(modId) && List.of(mod.dist()).contains(dist)) {
                    construct(type.getConstructors()[0], container, dist);
                }
                EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
                if (subscriber != null && subscriber.modid().equals(modId)) {
                    NeoForge.EVENT_BUS.register(type);
                }
            }
            // This stub posts one RegisterEvent per mod, whereas NeoForge posts a RegisterEvent
            // once for each registry.
            container.getEventBus().post(new RegisterEvent());
            containers.add(container);
        }
        return containers;
    }

    private static List<Class<?>> classesUnder(Path root, ClassLoader classLoader) throws IOException, ClassNotFoundException {
        List<String> names;
        try (Stream<Path> files = Files.walk(root)) {
            names = files.map(file -> root.relativize(file).toString())
                    .filter(name -> name.endsWith(".class"))
                    .map(name -> name.substring(0, name.length() - ".class".length()).replace('/', '.').replace('\\', '.'))
                    .sorted()
                    .toList();
        }
        List<Class<?>> classes = new ArrayList<>();
        for (String name : names) {
            classes.add(Class.forName(name, false, classLoader));
        }
        return classes;
    }

    private static void construct(Constructor<?> constructor, ModContainer container, Dist dist) throws ReflectiveOperationException {
        Class<?>[] parameters = constructor.getParameterTypes();
        Object[] arguments = new Object[parameters.length];
        for (int i = 0; i < parameters.length; i++) {
            if (parameters[i] == ModContainer.class) {
                arguments[i] = container;
            } else if (parameters[i] == Dist.class) {
                arguments[i] = dist;
            } else {
                // Any parameter type other than ModContainer or Dist receives the mod bus here,
                // unlike FML, which rejects a constructor argument type it does not support.
                arguments[i] = container.getEventBus();
            }
        }
        constructor.newInstance(arguments);
    }
}
