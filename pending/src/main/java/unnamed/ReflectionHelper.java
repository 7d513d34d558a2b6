/*
 * Static entry points for building Kotlin reflection objects, all delegating to one factory chosen
 * once in the static initializer. That factory is loaded by name from the kotlin-reflect
 * implementation class when it can be created, and the plain ReflectFactory is used otherwise. The
 * reference methods hand the reference to the factory and then return that same object rather than
 * the factory's result.
 */
package unnamed;

import kotlin.jvm.internal.Lambda;

public class ReflectionHelper {
    public static final ReflectFactory factory;

    public ReflectionHelper() {
    }

    public static ReflectFunction functionReference(FunctionRef reference) {
        factory.function(reference);
        return reference;
    }

    public static ReflectClass createKClass(Class javaClass) {
        return factory.createKotlinClass(javaClass);
    }

    public static ReflectContainer createKPackage(Class javaClass) {
        // Uses an empty module name; createKPackageNamed passes a caller-supplied one instead.
        return factory.createKotlinPackage(javaClass, "");
    }

    public static ReflectContainer createKPackageNamed(Class javaClass, String moduleName) {
        return factory.createKotlinPackage(javaClass, moduleName);
    }

    public static ReflectProperty propertyReference(PropertyRef reference) {
        factory.property(reference);
        return reference;
    }

    public static ReflectMutableProperty mutablePropertyReference(MutablePropertyRef reference) {
        factory.mutableProperty(reference);
        return reference;
    }

    public static String renderPropertyToString(BaseFunction function) {
        return factory.renderFunction(function);
    }

    public static String renderLambdaToString(Lambda lambda) {
        return factory.renderLambda(lambda);
    }

    static {
        ReflectFactory reflectFactory = null;

        try {
            // Any of the four caught exceptions leaves reflectFactory null, which selects the
            // fallback below.
            reflectFactory = (ReflectFactory)Class.forName("kotlin.reflect.jvm.internal.ReflectionFactoryImpl").newInstance();
        } catch (ClassCastException | ClassNotFoundException | InstantiationException | IllegalAccessException e) {
        }

        if (reflectFactory == null) {
            reflectFactory = new ReflectFactory();
        }

        factory = reflectFactory;
    }
}
