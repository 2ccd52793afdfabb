// Stand-in for the maker's licence library: what it prints to the console.
package com.adventnet.tools.prevalent;

public class ConsoleOut
{
	public static void println(String message)
	{
		System.out.println(message);
		System.out.flush();
	}
}
