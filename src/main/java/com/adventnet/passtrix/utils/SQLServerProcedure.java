package com.adventnet.passtrix.utils;

public class SQLServerProcedure {
}
