package com.adventnet.passtrix.remote.windows;

public class WindowsResetUtil {
}
