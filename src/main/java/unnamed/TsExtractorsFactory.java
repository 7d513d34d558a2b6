/*
 * Singleton ExoPlayer extractor factory that supplies only the MPEG-TS extractor.
 */
package unnamed;

import android.net.Uri;

import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.extractor.ts.TsExtractor;

import java.util.List;
import java.util.Map;

public final class TsExtractorsFactory implements ExtractorsFactory {
    /**
     * Shared instance; the private constructor prevents any others.
     */
    public static final TsExtractorsFactory INSTANCE = new TsExtractorsFactory();

    private TsExtractorsFactory() {
    }

    @Override
    public final Extractor[] createExtractors() {
        return TsExtractor.FACTORY.createExtractors();
    }

    @Override
    public Extractor[] createExtractors(Uri uri, Map<String, List<String>> map) {
        // The overload taking a URI and headers uses the interface default, which calls the
        // no-argument method.
        return ExtractorsFactory.super.createExtractors(uri, map);
    }
}
