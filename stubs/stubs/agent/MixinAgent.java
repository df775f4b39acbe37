// Stand-in for the mod loader's Mixin bootstrap (NeoForge/FML), not part of the mod.
// A Java agent that applies the mod's mixin configs the way the loader does in the game.
package stubs.agent;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

public final class MixinAgent {

    // The process's own stderr: Surefire replaces System.err during tests and would lose output before a halt.
    static final PrintStream STDERR = new PrintStream(new FileOutputStream(FileDescriptor.err), true);

    private static final String MODS_TOML = "META-INF/neoforge.mods.toml";
    /**
     * Only a double-quoted value on a single config line is matched, while the loader reads the
     * file with a full TOML parser, so layouts it accepts, such as single quotes, are missed here.
     */
    private static final Pattern CONFIG_LINE = Pattern.compile("^\\s*config\\s*=\\s*\"([^\"]+)\"");
    private static final String[] SKIPPED_PACKAGES = {
        "org/spongepowered/", "org/objectweb/", "com/google/", "stubs/agent/"
    };

    private MixinAgent() {
    }

    public static void premain(String args, Instrumentation instrumentation) throws Exception {
        System.setProperty("mixin.service", AgentMixinService.class.getName());
        MixinBootstrap.init();
        for (String config : readMixinConfigs()) {
            STDERR.println("[MixinAgent] adding mixin config " + config);
            Mixins.addConfiguration(config);
        }
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);

        IMixinTransformer transformer = ((AgentMixinService) MixinService.getService()).getTransformer();
        if (transformer == null) {
            throw new IllegalStateException("Mixin did not offer a transformer");
        }
        instrumentation.addTransformer(new MixinClassFileTransformer(transformer));
    }

    private static List<String> readMixinConfigs() throws IOException {
        List<String> configs = new ArrayList<>();
        Enumeration<URL> tomls = ClassLoader.getSystemResources(MODS_TOML);
        if (!tomls.hasMoreElements()) {
            STDERR.println("[MixinAgent] no " + MODS_TOML + " on the class path: no mixin configs");
        }
        while (tomls.hasMoreElements()) {
            URL toml = tomls.nextElement();
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(toml.openStream(), StandardCharsets.UTF_8))) {
                String section = "";
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.trim().startsWith("[")) {
                        section = line.trim();
                    }
                    Matcher matcher = CONFIG_LINE.matcher(line);
                    // The section is the last line that starts with a bracket, so any matching
                    // config line under a [[mixins]] header is taken.
                    if (section.startsWith("[[mixins]]") && matcher.find()) {
                        configs.add(matcher.group(1));
                    }
                }
            }
        }
        return configs;
    }

    private static final class MixinClassFileTransformer implements ClassFileTransformer {

        private final IMixinTransformer transformer;

        MixinClassFileTransformer(IMixinTransformer transformer) {
            this.transformer = transformer;
        }

        @Override
        public byte[] transform(ClassLoader loader, String className, Class<?> classBeingRedefined,
                ProtectionDomain protectionDomain, byte[] classfileBuffer) {
            // Classes from the bootstrap or platform loader and from the skipped packages are left
            // untransformed, while the loader's own class loader decides what to transform.
            if (className == null || loader == null || loader == ClassLoader.getPlatformClassLoader()) {
                return null;
            }
            for (String skipped : SKIPPED_PACKAGES) {
                if (className.startsWith(skipped)) {
                    return null;
                }
            }
            String name = className.replace('/', '.');
            try {
                return transformer.transformClassBytes(name, name, classfileBuffer);
            } catch (Throwable t) {
                // The JVM would swallow this and load the class untransformed: fail the run instead.
                STDERR.println("[MixinAgent] failed to transform " + name + ", halting");
                t.printStackTrace(STDERR);
                STDERR.flush();
                // Halting ends the JVM without running shutdown hooks.
                Runtime.getRuntime().halt(1);
                return null;
            }
        }
    }
}
