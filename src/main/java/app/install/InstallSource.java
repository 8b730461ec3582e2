/*
 * Maps an installer package name to an install source whose integer id doubles as its string form.
 */
package app.install;

public enum InstallSource {
  DEVELOPER(1),
  USER_SIDELOAD(2),
  TEST_DISTRIBUTION(3),
  APP_STORE(4);

  private final int id;

  InstallSource(int id) {
    this.id = id;
  }

  /**
   * Only null yields DEVELOPER; any other name yields APP_STORE.
   */
  public static InstallSource fromInstallerName(String installerPackageName) {
    return installerPackageName != null ?
        InstallSource.APP_STORE :
        InstallSource.DEVELOPER;
  }

  public int getId() {
    return this.id;
  }

  @Override
  public String toString() {
    return Integer.toString(this.id);
  }
}
