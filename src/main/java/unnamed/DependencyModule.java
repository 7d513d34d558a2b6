/*
 * Dagger module that declares no bindings or provider methods of its own.
 */
package unnamed;

@dagger.Module
public abstract class DependencyModule {}
