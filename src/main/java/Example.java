// Does Gradle's part for the compiled settings script with Gradle's own classes: settings, init, run.
import static java.util.Collections.emptyMap;

import java.io.File;
import java.nio.file.Files;

import org.gradle.api.internal.GradleInternal;
import org.gradle.api.internal.SettingsInternal;
import org.gradle.api.internal.initialization.ScriptHandlerFactory;
import org.gradle.groovy.scripts.TextResourceScriptSource;
import org.gradle.initialization.DefaultGradleProperties;
import org.gradle.initialization.DefaultProjectDescriptor;
import org.gradle.initialization.SettingsFactory;
import org.gradle.internal.reflect.Instantiator;
import org.gradle.internal.resource.StringTextResource;
import org.gradle.internal.scripts.ScriptOriginUtil;
import org.gradle.internal.service.ServiceRegistry;
import org.gradle.testfixtures.ProjectBuilder;

/**
 * Drives a compiled settings script through Gradle's settings setup, so the script can run outside
 * a normal Gradle build.
 */
public class Example {

    /**
     * Uses the first argument as the settings directory, or a new temporary directory if none is
     * given. It prints the script's origin identifier, then one line per registered project with
     * its path and directory.
     */
    public static void main(String[] args) throws Exception {
        File dir = args.length > 0 ? new File(args[0]) : Files.createTempDirectory("build").toFile();
        Settings script = new Settings();
        System.out.println(ScriptOriginUtil.getOriginClassIdentifier(script));
        for (DefaultProjectDescriptor project : evaluate(script, dir).getProjectRegistry().getAllProjects()) {
            System.out.println(project.getPath() + " " + project.getProjectDir());
        }
    }

    static SettingsInternal evaluate(Settings script, File dir) {
        // A throwaway project from ProjectBuilder supplies a Gradle instance whose services and
        // start parameter are reused to build the settings.
        GradleInternal gradle = (GradleInternal) ProjectBuilder.builder().withProjectDir(dir).build().getGradle();
        ServiceRegistry services = gradle.getServices();
        // The settings come from an empty script text and empty Gradle properties, so any projects
        // beyond the root come from the compiled script.
        SettingsInternal settings = new SettingsFactory(services.get(Instantiator.class), services,
                services.get(ScriptHandlerFactory.class)).createSettings(gradle, dir,
                new TextResourceScriptSource(new StringTextResource("settings", "")),
                new DefaultGradleProperties(emptyMap(), emptyMap()), gradle.getStartParameter(),
                gradle.getClassLoaderScope()).getSettings();
        // The order matters: the script source and init must be set before run, which works
        // against the settings and services passed in here.
        script.setScriptSource(settings.getSettingsScript());
        script.init(settings, settings.getServices());
        script.run();
        return settings;
    }
}
