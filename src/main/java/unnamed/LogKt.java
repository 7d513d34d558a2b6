/*
 * Small helpers that write log text to standard error and read system properties. error prints the
 * message, a fixed header and the stack trace. A SecurityException while reading a property counts
 * as unset.
 */
package unnamed;

public final class LogKt
{
	public static final void error(String s, Throwable t)
	{
		System.err.println(s);
		System.err.println("Reported exception:");
		t.printStackTrace();
	}

	public static final void info(String s)
	{
		System.err.println("SLF4J: " + s);
	}

	public static boolean getBooleanProperty(String name)
	{
		String v = getSystemProperty(name);
		// Only "true", in any letter case, yields true; an unset or unreadable property yields
		// false.
		return v == null ? false : v.equalsIgnoreCase("true");
	}

	public static String getSystemProperty(String key)
	{
		if (key == null)
		{
			throw new IllegalArgumentException("null input");
		}
		else
		{
			String result = null;

			try
			{
				result = System.getProperty(key);
			}

			catch (SecurityException e)
			{
				// Access denied: treat the property as unset
			}

			return result;
		}
	}
}
