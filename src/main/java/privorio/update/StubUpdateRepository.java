/*
 * Concrete repository that keeps every base behavior unchanged, including the UNIMPLEMENTED
 * errors.
 */
package privorio.update;

public class StubUpdateRepository extends BaseUpdateRepository {
  public StubUpdateRepository(UpdateApi api) {
    super(api);
  }
}
