package com.adventnet.passtrix.client.xls;

public class ExportPasswordsAsExcel {
}
