// Stands in for AndroidX profileinstaller's ProfileInstallerInitializer (an AAR-only library). Its delayed
// install step is TaskRunner kind 0, which only needs this type.
package androidx.profileinstaller;

public final class ProfileInstallerInitializer {
}
