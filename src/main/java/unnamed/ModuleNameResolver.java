/*
 * Finds the name of the Java module that a coroutine continuation's class belongs to, using
 * reflection so the class still loads on runtimes without the module API. The three methods
 * Class.getModule, Module.getDescriptor and ModuleDescriptor.name are looked up once and kept in
 * the shared static cachedMethods. A failed lookup stores the EMPTY sentinel instead, so later
 * calls return null at once. getModuleName then walks from the class to its module, then its
 * descriptor, then its name, and gives null at any missing step.
 */
package unnamed;

import kotlin.coroutines.jvm.internal.BaseContinuationImpl;
import kotlin.jvm.internal.Intrinsics;
import java.lang.reflect.Method;

public final class ModuleNameResolver {
    /**
     * This is null until the first getModuleName call. After that it holds either a full
     * ModuleMethods or EMPTY.
     */
    public static ModuleMethods cachedMethods;
    public static final ModuleNameResolver INSTANCE;
    public static final ModuleMethods EMPTY;

    static {
        ModuleNameResolver resolver = new ModuleNameResolver();
        INSTANCE = resolver;
        // A sentinel with all three methods null. Callers test for it by identity, not by its
        // fields.
        EMPTY =       new ModuleMethods(null, null,             null);
    }

    public    static final class ModuleMethods {
        public final Method getDescriptorMethod, getModuleMethod;
        public final Method nameMethod;

        public ModuleMethods(Method getModuleMethod, Method getDescriptorMethod,    Method nameMethod) {            this.getModuleMethod = getModuleMethod;
                        this.getDescriptorMethod = getDescriptorMethod;
                this.nameMethod       =       nameMethod;
        }
    }

    /**
     * Resolves the methods through the continuation's class loader and caches the result before
     * returning it. Any exception, such as a missing method or class, caches and returns EMPTY
     * instead, so the failure is remembered.
     */
    public   final ModuleMethods                 lookupModuleMethods(BaseContinuationImpl continuation) {
        ModuleMethods moduleMethods;
        try {
            Method getModuleMethod = Class.class.     getDeclaredMethod(               "getModule");
            Class<?> moduleClass = continuation.getClass().getClassLoader().loadClass("java.lang.Module");
            Method getDescriptorMethod = moduleClass.getDeclaredMethod("getDescriptor");
            Class<?> moduleDescriptorClass = continuation.   getClass().getClassLoader().loadClass("java.lang.module.ModuleDescriptor");
            Method nameMethod = moduleDescriptorClass.getDeclaredMethod("name");
            moduleMethods = new ModuleMethods(getModuleMethod,     getDescriptorMethod, nameMethod);
            cachedMethods = moduleMethods;
            return moduleMethods;
        } catch (Exception                  e   ) {
            cachedMethods = EMPTY;
            moduleMethods = EMPTY;
        }
                           return moduleMethods;
    }


    public final    String getModuleName(BaseContinuationImpl continuation) {
        try {
            Intrinsics.checkNotNullParameter(continuation, "continuation");
                   ModuleMethods methods;
            ModuleMethods methods2 = cachedMethods;
            // The lookup happens lazily on first use, and its result is then reused for every
            // continuation.
            if (methods2 == null) {
                methods2         = lookupModuleMethods(continuation);
            }
            methods = methods2;
            // A failed earlier lookup ends the call here without any reflection.
            if ((methods == EMPTY)) {
                return null;
            }

            Object obj = null;
            Method  getModuleMethod =    methods.getModuleMethod;
                  Object module;
            if (    getModuleMethod == null)          {
                module = null;
            } else     {
                Class<?> cls = continuation.getClass();
                  // getModule is an instance method of Class, so the continuation's Class object
                  // is the receiver.
                  module =               getModuleMethod.invoke(cls, new Object[0]);
            }
            if (module == null)                 {
                return null;
            }
            Method getDescriptorMethod = methods.getDescriptorMethod;
            Object descriptor;
              if (getDescriptorMethod == null) {
                descriptor = null;
            } else {
                descriptor = getDescriptorMethod.invoke(module, new Object[0]);        }
            if (descriptor == null) {
                return null;
            }
            Method nameMethod = methods.nameMethod;
              if (nameMethod == null)                {
                              obj   =   null;
            } else  {
                         obj    = nameMethod.invoke(descriptor, new Object[0]);
            }
            Object obj2 = obj;
                  // Any non-String result from name() is treated as unknown and yields null.
                  if (obj2 instanceof    String) {
                return (String) obj2;
            }
            return null;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows the reflective call's exception unchanged, without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
