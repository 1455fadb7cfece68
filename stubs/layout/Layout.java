// Stand-in for appcompat's menu (MenuBuilder); only its type is used.
package layout;

public class Layout {
}
