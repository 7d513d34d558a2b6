package unnamed;

import kotlin.jvm.internal.Intrinsics;
import java.io.InputStream;
import java.io.OutputStream;

public final class StreamsKt
{
	/**
	 * Copies until read returns -1 and returns the number of bytes written. Neither stream is
	 * closed here.
	 */
	public static final long copy(InputStream inputStream, OutputStream out, int bufSize)
	{
		try
		{
			Intrinsics.checkNotNullParameter(inputStream, "<this>");
			Intrinsics.checkNotNullParameter(out, "out");

			byte[] buffer = new byte[bufSize];
			int read = inputStream.read(buffer);

			long total;
			// A read of zero bytes does not end the loop; only -1 does.
			for (total = 0L; read >= 0; read = inputStream.read(buffer))
			{
				out.write(buffer, 0, read);
				total += (long) read;
			}

			return total;
		}

		catch (Throwable e)
		{
			// Checked exceptions such as IOException propagate unwrapped to the caller.
			throw rethrowUnchecked(e);
		}
	}

	// Rethrows any throwable without having to declare it
	@SuppressWarnings({"java:S112", "java:S2159"})
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable t) throws T
	{
		throw (T) t;
	}

	// Falls back to a buffer size of 8192 when bit 2 of the mask is set
	public static long copy$default(InputStream inputStream, OutputStream out, int bufSize, int mask, Object marker)
	{
		if ((mask & 2) != 0 != false)
		{
			bufSize = 8192;
		}

		return copy(inputStream, out, bufSize);
	}
}
