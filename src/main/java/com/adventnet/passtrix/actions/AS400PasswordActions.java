package com.adventnet.passtrix.actions;

public class AS400PasswordActions {
}
