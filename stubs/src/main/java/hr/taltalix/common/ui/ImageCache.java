// Stand-in for the POS host: loads icons from the class path.
package hr.taltalix.common.ui;

import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public final class ImageCache {
    private static final ImageCache INSTANCE = new ImageCache();

    public static ImageCache getInstance() {
        return INSTANCE;
    }

    public Icon getIcon(String path) {
        URL url = ImageCache.class.getClassLoader().getResource(path);
        return null == url ? null : new ImageIcon(url);
    }
}
