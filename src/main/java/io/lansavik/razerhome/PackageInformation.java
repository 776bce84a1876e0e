/*
 * An empty public class with no fields or methods.
 */
package io.lansavik.razerhome;

public class PackageInformation {
}
