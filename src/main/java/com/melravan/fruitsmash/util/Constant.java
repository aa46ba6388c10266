package com.melravan.fruitsmash.util;

// The interface Game implements.
public interface Constant {
}
