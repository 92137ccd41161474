/*
 * Runs a Gradle settings script that includes three subprojects by dispatching the Groovy
 * "include" method through cached call sites. The call sites come from a three-entry name table,
 * pass through Gradle's instrumentation and are cached in a static soft reference shared by all
 * instances. The constructor fills that cache early. Metaclass lookup reuses a cached ClassInfo
 * for plain Settings instances.
 */
import groovy.lang.MetaClass;

import java.lang.ref.SoftReference;

import org.codehaus.groovy.reflection.ClassInfo;
import org.codehaus.groovy.runtime.ScriptBytecodeAdapter;
import org.codehaus.groovy.runtime.callsite.CallSite;
import org.codehaus.groovy.runtime.callsite.CallSiteArray;
import org.gradle.initialization.SettingsScript;
import org.gradle.internal.UncheckedException;
import org.gradle.internal.classpath.Instrumented;
import org.gradle.internal.scripts.ScriptOrigin;

public class Settings extends SettingsScript implements ScriptOrigin {

    @Override
    public String getOriginalClassName() {
        // Fixed name, independent of this class's own name.
        return "_BuildScript_";
    }

    @Override
    public String getContentHash() {
        return "c38c41300309f14610f1fe3bf8d3439f";
    }

    public Object run() {
        CallSite[] sites = $getCallSiteArray();
        try {
            // Indices 0 to 2 match the three "include" names, so each line includes one project
            // path, in this order.
            sites[0].callCurrent(this, ":FtcRobotController");
            sites[1].callCurrent(this, ":TeamCode");
            return sites[2].callCurrent(this, ":MeepMeepVisualizer");
        } catch (Throwable t) {
            // Lets checked throwables from dynamic dispatch escape run, which declares none.
            throw UncheckedException.throwAsUncheckedException(t);
        }
    }

    protected MetaClass $getStaticMetaClass() {
        // Subclasses take their own metaclass, so the static cache only ever holds the ClassInfo
        // for Settings.
        if (getClass() != Settings.class) {
            return ScriptBytecodeAdapter.initMetaClass(this);
        } else {
            ClassInfo info = $staticClassInfo;
            if (info == null) {
                $staticClassInfo = info = ClassInfo.getClassInfo(this.getClass());
            }

            return info.getMetaClass();
        }
    }

    public static transient boolean __$stMC = false;
    private static ClassInfo $staticClassInfo;
    private static SoftReference<CallSiteArray> $callSiteArray;

    public Settings() {
        $getCallSiteArray();
    }

    private static void $createCallSiteArray_1(String[] names) {
        // The array size in $createCallSiteArray must stay equal to the count of names set here.
        names[0] = "include";
        names[1] = "include";
        names[2] = "include";
    }

    private static CallSiteArray $createCallSiteArray() {
        String[] names = new String[3];
        $createCallSiteArray_1(names);
        return new CallSiteArray(Settings.class, names);
    }

    // The call sites are held softly and rebuilt once collected.
    private static CallSite[] $getCallSiteArray() {
        CallSiteArray array;
        // The referent is read once into a local, so collection after the check cannot yield null.
        if ($callSiteArray == null || (array = $callSiteArray.get()) == null) {
            array = instrumentedCallSiteArray();
            $callSiteArray = new SoftReference<>(array);
        }

        return array.array;
    }

    private static CallSiteArray instrumentedCallSiteArray() {
        CallSiteArray array = $createCallSiteArray();
        // Instrumentation happens before caching, so no uninstrumented array is cached.
        Instrumented.groovyCallSites(array);
        return array;
    }
}
