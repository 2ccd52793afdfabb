package com.adventnet.passtrix;

public class PMPWebAPIRequestMethods {
}
