package com.elrorio.inet.stream;

// Marker type that selects the package-level constructors of the adapters
class AccessTag {
}
