// Stand-in for the maker's server framework: what the command-line tools print to the console.
package com.adventnet.mfw;

public class ConsoleOut
{
	public static void println(String message)
	{
		System.out.println(message);
		System.out.flush();
	}

	public static void print(String message)
	{
		System.out.print(message);
		System.out.flush();
	}
}
