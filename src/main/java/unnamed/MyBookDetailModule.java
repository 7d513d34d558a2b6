/*
 * Dagger module that supplies the book id string and the "from" int from MyBookDetailActivity's
 * launch intent. The static provider methods delegate to one shared BookExtrasProvider instance.
 */
package unnamed;

import com.ralvalix.pegasus.ui.book.detail.MyBookDetailActivity;

import dagger.Module;
import dagger.Provides;
import kotlin.jvm.internal.Intrinsics;

/** Provides the intent extras of {@link MyBookDetailActivity}. */
@Module
public abstract class MyBookDetailModule {

    /**
     * Single instance shared by both static provider methods.
     */
    public static final BookExtrasProvider PROVIDERS = new BookExtrasProvider();

    @Provides
    public static final String provideBookId(MyBookDetailActivity activity) {
        return PROVIDERS.provideBookId(activity);
    }

    @Provides
    public static final int provideFrom(MyBookDetailActivity activity) {
        return PROVIDERS.provideFrom(activity);
    }

    @Module
    public static final class BookExtrasProvider {
        @Provides
        public final String provideBookId(MyBookDetailActivity activity) {
            Intrinsics.checkNotNullParameter(activity, "activity");
            // The "bookId" extra is required; a null from getStringExtra goes to Intrinsics.checkNotNull
            // before it is returned.
            String string = activity.getIntent().getStringExtra("bookId");
            Intrinsics.checkNotNull(string);
            Intrinsics.checkNotNullExpressionValue(string, "activity.intent.getStringExtra(\"bookId\")!!");
            return string;
        }

        @Provides
        public final int provideFrom(MyBookDetailActivity activity) {
            Intrinsics.checkNotNullParameter(activity, "activity");
            // A missing "from" extra yields 0.
            return activity.getIntent().getIntExtra("from", 0);
        }

    }

}
