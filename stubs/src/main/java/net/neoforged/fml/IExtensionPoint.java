// Stand-in for FML's net.neoforged.fml.IExtensionPoint (not served here): marker for extensions a mod offers.
package net.neoforged.fml;

public interface IExtensionPoint {
}
