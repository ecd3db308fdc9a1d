package app.util;

import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * Lazily supplied value. Kinds 0 and 1 create the json and the proto transport from the transport
 * factory held in the payload; any other kind instantiates the component registrar whose class
 * name is held in the payload.
 */
public final class ComponentProvider implements D4.a_2 {

    /** Selects which branch of get() runs. */
    public final int kind;

    /** The transport factory for kinds 0 and 1, the registrar class name otherwise. */
    public final Object payload;

    /**
     * kind is not range-checked; any value other than 0 or 1, negative included, takes the
     * registrar branch in get().
     */
    public ComponentProvider(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public final Object get() {
        switch (kind) {
            case 0 -> {
                N2.b_2 encoding = new N2.b_2("json");
                u3.e8 factory = new u3.e8(3);
                return ((x2.m_2) payload)
                        .G(encoding, factory);
            }
            case 1 -> {
                N2.b_2 encoding = new N2.b_2("proto");
                u3.e8 factory = new u3.e8(2);
                return ((x2.m_2) payload)
                        .G(encoding, factory);
            }
            default -> {
                String className = (String) payload;
                try {
                    // Class.forName also runs the class's static initializers, and it does so
                    // before the type check below.
                    Class<?> clazz = Class.forName(className);
                    // Checking the type first means a non-registrar class never has its
                    // constructor run.
                    if (!x4.c_2.class.isAssignableFrom(clazz)) {
                        throw new x4.l_2("Class " + className
                                + " is not an instance of com.google.firebase.components.ComponentRegistrar");
                    }
                    // A declared no-argument constructor is required; without one,
                    // NoSuchMethodException becomes x4.l_2.
                    Constructor<?> ctor = clazz.getDeclaredConstructor();
                    Object instance = ctor.newInstance();
                    return (x4.c_2) instance;
                } catch (ClassNotFoundException e) {
                    Log.w("ComponentDiscovery", "Class " + className + " is not an found.");
                } catch (IllegalAccessException e) {
                    throw new x4.l_2("Could not instantiate " + className + ".", e);
                } catch (InstantiationException e) {
                    throw new x4.l_2("Could not instantiate " + className + ".", e);
                } catch (NoSuchMethodException e) {
                    throw new x4.l_2("Could not instantiate " + className, e);
                } catch (InvocationTargetException e) {
                    throw new x4.l_2("Could not instantiate " + className, e);
                }
            }
        }
        // Reached only when the registrar class is not found.
        return null;
    }
}
