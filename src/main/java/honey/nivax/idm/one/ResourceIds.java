/*
 * Declares an empty public final class with no members.
 */
package honey.nivax.idm.one;

public final class ResourceIds {}
