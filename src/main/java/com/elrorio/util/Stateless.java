package com.elrorio.util;

public @interface Stateless {
}
