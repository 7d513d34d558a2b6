/*
 * Reads animation keyframes from JSON and wraps them in typed tracks. Each loader passes a value
 * parser for its type to KeyframesParser together with a scale factor. Bounds and text tracks use
 * ScaleUtils.scale(), default tracks use it only when animatable, and the other tracks use 1.0.
 */
package unnamed;

import java.io.IOException;
import java.util.List;

public class TrackLoadersKt {

    public static <T> List<Keyframe<T>> parseKeyframes(JsonReader jsonReader, float f, Composition composition, ValueParser<T> valueParser) throws IOException {
        // Takes the scale before the composition but passes the composition first, which matches
        // the order KeyframesParser.parse expects.
        return KeyframesParser.parse(jsonReader, composition, f, valueParser);
    }

    public static <T> List<Keyframe<T>> parseKeyframes(JsonReader jsonReader, Composition composition, ValueParser<T> valueParser) throws IOException {
        return KeyframesParser.parse(jsonReader, composition, 1.0f, valueParser);
    }

    public static FloatTrack loadFloatTrack(JsonReader jsonReader, Composition composition) throws IOException {
        return new FloatTrack(parseKeyframes(jsonReader, composition, FloatParser.INSTANCE));
    }

    public static ShapeTrack loadShapeTrack(JsonReader jsonReader, Composition composition) throws IOException {
        return new ShapeTrack(parseKeyframes(jsonReader, composition, ShapeParser.INSTANCE));
    }

    public static DefaultTrack loadDefaultTrack(JsonReader jsonReader, Composition composition) throws IOException {
        // Always loads with scaling applied.
        return loadTrack(jsonReader, composition, /*animatable=*/true);
    }

    public static DefaultTrack loadTrack(JsonReader jsonReader, Composition composition, boolean animatable) throws IOException {
        // When animatable is false, the factor is 1.0 and values are read unscaled.
        return new DefaultTrack(parseKeyframes(jsonReader, animatable ? ScaleUtils.scale() : 1.f,
                composition, DefaultParser.INSTANCE));
    }

    public static IntTrack loadIntTrack(JsonReader jsonReader, Composition composition, int precision) throws IOException {
        // Creates a new IntParser on each call so that the given precision applies only to this
        // track.
        return new IntTrack(parseKeyframes(jsonReader, composition, new IntParser(precision)));
    }

    public static IntKeyframes loadVectorTrack(JsonReader jsonReader, Composition composition) throws IOException {
        return new IntKeyframes(parseKeyframes(jsonReader, composition, VectorParser.INSTANCE));
    }

    public static BoundsTrack loadBoundsTrack(JsonReader jsonReader, Composition composition) throws IOException {
        // Bounds values are multiplied by the scale factor, unlike vector and color tracks.
        return new BoundsTrack(parseKeyframes(jsonReader, ScaleUtils.scale(), composition, BoundsParser.INSTANCE));
    }

    public static ColorTrack loadColorTrack(JsonReader jsonReader, Composition composition) throws IOException {
        return new ColorTrack(parseKeyframes(jsonReader, composition, ColorTrackParser.INSTANCE));
    }

    public static TextTrack loadTextTrack(JsonReader jsonReader, Composition composition) throws IOException {
        return new TextTrack(parseKeyframes(jsonReader, ScaleUtils.scale(), composition, TextParser.INSTANCE));
    }

}
