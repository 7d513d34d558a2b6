/*
 * Declares a coroutine context element that can wrap a continuation and later release it, looked
 * up under the singleton Key. DefaultImpls holds static forms of element lookup and removal that
 * implementations can delegate to. Both accept either KEY itself, matched by identity, or a
 * polymorphic AbstractCoroutineContextKey. A polymorphic key matches when this element's key is
 * that key or its base and the element casts to the key's element type.
 */
package unnamed;

import kotlin.coroutines.AbstractCoroutineContextKey;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;

public interface InterceptingContext extends CoroutineContext.Element {
    /**
     * Shared key instance; the identity checks in DefaultImpls compare against this exact object.
     */
    Key KEY = Key.INSTANCE;

    void releaseInterceptedContinuation(Continuation<?> continuation);

    <T> Continuation<T> interceptContinuation(Continuation<? super T> continuation);

    final class Key implements CoroutineContext.Key<InterceptingContext> {
        public static final Key INSTANCE;

        static {
            Key key = new Key();
            INSTANCE = key;
        }
    }

    final class DefaultImpls {
        public static <E extends CoroutineContext.Element> E getElement(InterceptingContext interceptor, CoroutineContext.Key<E> key) {
            Intrinsics.checkNotNullParameter(interceptor, "this");
            Intrinsics.checkNotNullParameter(key, "key");
            if (key instanceof AbstractCoroutineContextKey) {
                AbstractCoroutineContextKey contextKey = (AbstractCoroutineContextKey) key;
                CoroutineContext.Element element = null;
                // A polymorphic key matches only if this element's key is the key itself or its
                // base key. tryCast then yields null unless the element has the key's element
                // type, so a mismatch returns null.
                if (contextKey.isSubKey$kotlin_stdlib(interceptor.getKey())) {
                    CoroutineContext.Element candidate = contextKey.tryCast$kotlin_stdlib(interceptor);
                    if (candidate instanceof CoroutineContext.Element) {
                        element = candidate;
                    }
                }
                return (E) element;
            } else {
                return InterceptingContext.KEY != key ? null : (E) interceptor;
            }
        }

        public static CoroutineContext minusKeyOf(InterceptingContext interceptor, CoroutineContext.Key<?> key) {
            Intrinsics.checkNotNullParameter(interceptor, "this");
            Intrinsics.checkNotNullParameter(key, "key");
            if (key instanceof AbstractCoroutineContextKey) {
                AbstractCoroutineContextKey contextKey = (AbstractCoroutineContextKey) key;
                // Removing a matching key leaves an empty context; any other key leaves this
                // element unchanged.
                return contextKey.isSubKey$kotlin_stdlib(interceptor.getKey()) && contextKey.tryCast$kotlin_stdlib(interceptor) != null ? (CoroutineContext) EmptyCoroutineContext.INSTANCE : (CoroutineContext) interceptor;
            } else {
                return InterceptingContext.KEY == key ? (CoroutineContext) EmptyCoroutineContext.INSTANCE : (CoroutineContext) interceptor;
            }
        }
    }
}
