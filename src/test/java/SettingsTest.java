/*
 * Checks the compiled settings script through Example.evaluate, using a fresh temporary directory
 * for each test. The tests cover the script's origin identifier, the set of included projects,
 * re-running after its Groovy call-site cache is cleared, and an exception from run without init.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.lang.ref.SoftReference;
import java.lang.reflect.Field;
import java.util.Set;
import java.util.stream.Collectors;

import org.gradle.internal.scripts.ScriptOriginUtil;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SettingsTest {

    /**
     * Each entry is a project path, a space, and its directory relative to the temp directory. The
     * root relativizes to an empty path, which gives ": ".
     */
    private static final Set<String> INCLUDED = Set.of(": ", ":FtcRobotController FtcRobotController",
            ":TeamCode TeamCode", ":MeepMeepVisualizer MeepMeepVisualizer");

    @TempDir
    File dir;

    private Set<String> included() {
        // This evaluates a new script instance each time, so repeated calls within a test start
        // from fresh settings.
        return Example.evaluate(new Settings(), dir).getProjectRegistry().getAllProjects().stream()
                .map(p -> p.getPath() + " " + dir.toPath().relativize(p.getProjectDir().toPath()))
                .collect(Collectors.toSet());
    }

    @Test
    void originIsClassNameAndContentHash() {
        assertEquals("_BuildScript__c38c41300309f14610f1fe3bf8d3439f",
                ScriptOriginUtil.getOriginClassIdentifier(new Settings()));
    }

    @Test
    void includesTheThreeProjects() {
        assertEquals(INCLUDED, included());
    }

    @Test
    void rebuildsCollectedCallSites() throws Exception {
        included();
        // This sets the Groovy class's static call-site cache to an empty SoftReference, as if the
        // garbage collector had cleared it. The second evaluation must then rebuild the call sites
        // and still include the same projects.
        Field field = Settings.class.getDeclaredField("$callSiteArray");
        field.setAccessible(true);
        field.set(null, new SoftReference<>(null));
        assertEquals(INCLUDED, included());
    }

    @Test
    void includeFailureReachesCallerUnchanged() {
        // Calling run without init leaves no settings attached, and the test expects the
        // NullPointerException to reach the caller unwrapped.
        assertThrows(NullPointerException.class, () -> new Settings().run());
    }
}
