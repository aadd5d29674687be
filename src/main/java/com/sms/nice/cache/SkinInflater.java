/*
 * Applies theme skins to Android views, using one XML description per layout. applySkin,
 * loadDrawable and resolveColor all start the same way. They ask the subclass for a skin file
 * name, parse that file once with loadSkinXml and cache its root element in elementCache. They
 * then find the element matching a view and read its android:* attributes. A reference starting
 * with '@' is resolved through a ResourceLoader against the skin context first and the application
 * context second, and a '#' value is parsed by parseColor. PNG and JPG images go through
 * bitmapCache, and cacheKeys records which cache keys each activity used, keyed by the activity's
 * hashCode.
 */
package com.sms.nice.cache;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.SystemProperties;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * 主题皮肤的 inflater
 */
public abstract class SkinInflater {

    /**
     * Context passed to the constructor; it is the fallback when a reference does not resolve in
     * the skin context, and resolveViewId uses its resources and package name to turn android:id
     * strings into view ids.
     */
    protected Context appContext;

    /**
     * Context holding the skin resources and the raw XML streams; every '@' reference is tried
     * here before appContext.
     */
    protected Context resourceContext;

    /**
     * Created together with documentBuilder on the first loadSkinXml call and reused for every
     * later parse.
     */
    public DocumentBuilderFactory documentBuilderFactory;
    public DocumentBuilder documentBuilder;
    /**
     * Holds a parsed document only between parse and caching; loadSkinXml nulls it once the root
     * element is stored, so it is null outside a successful parse.
     */
    public Document document;

    /**
     * Passed to buildSkinFileName on every lookup, so it decides which skin file each layout
     * reads.
     */
    protected int themeId;

    /**
     * Static, so all instances share it; loadSkinXml loads nothing while it is empty.
     */
    protected static String themePackage;
    /**
     * When non-null, loadSkinXml prefixes the file name with the shortened package name; only null
     * versus non-null matters to the shown code.
     */
    protected static String themeTag;

    /**
     * Default loader for resource ids, raw streams, typed values and bitmaps; used both for the
     * main skin lookups and for the appContext fallback.
     */
    protected ResourceLoader resolver;


    /**
     * Root element of each parsed skin file, keyed by layout; an entry is added only on a
     * successful parse, so a layout whose file failed is parsed again on every request.
     */
    protected HashMap<Integer, Element> elementCache;

    /**
     * Decoded skin bitmaps keyed by the hash of their resource name, shared by every
     * resolveDrawable call on this instance.
     */
    public BitmapCache bitmapCache;

    //每个activity应用皮肤时使用过的keys
    public HashMap<Integer, ArrayList<Integer>> cacheKeys;

    public ArrayList<Object> items;

    /**
     * Static, and overwritten by every constructor call with the current system density.
     */
    public static int lcdDensity;

    /**
     * Leaves resourceContext, resolver and themeId unset; those must be assigned before any skin
     * can load, because loadSkinXml and the '@' lookups go through them.
     */
    public SkinInflater(Context context) {
        super();
        this.appContext = context;
        lcdDensity = readDensity();
        bitmapCache = new BitmapCache();
        cacheKeys = new HashMap<Integer, ArrayList<Integer>>();
        items = new ArrayList<Object>();
        elementCache = new HashMap<Integer, Element>();
    }

    /**
     * Reports whether a skin context has been assigned; the constructor never sets one.
     */
    public boolean isContextSet() {
        return resourceContext != null;
    }

    public int getThemeId() {
        return themeId;
    }

    /**
     * The view is located by its simple class name as tag and by name as the element's "id"
     * attribute. Attributes go to the view itself first, then to its descendants through
     * applyChildAttributes. Any exception, including the IllegalArgumentException thrown for a
     * malformed value, is printed and ends the pass, so attributes after the failing one are not
     * applied.
     */
    public void applySkin(final View view, String name, int layout, Activity act) {
        String skinFileName = buildSkinFileName(themeId, layout);
        if (skinFileName != null) {
            if (elementCache.get(layout) == null) {
                loadSkinXml(themeId, layout);
            }
            // Checked again because loadSkinXml prints and swallows its errors, leaving the cache
            // entry empty.
            if (elementCache.get(layout) != null) {
                try {
                    Element element = findElementForView(elementCache.get(layout), view, name);
                    if (element != null) {
                        applyAttributes(resourceContext, resolver, element, view, act);
                        applyChildAttributes(resourceContext, resolver, view, element, act);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns the drawable named by the android:drawable attribute of the element with tag
     * viewName and id viewId, or null when there is no skin file, no element, no attribute or no
     * resolvable id. The activity's hashCode is recorded against any bitmap cache key used.
     */
    public Drawable loadDrawable(String viewName, String viewId, int layout, Activity act) {

        Drawable drawable = null;
        String skinFileName = buildSkinFileName(themeId, layout);
        //确保有皮肤文件
        if (skinFileName != null) {
            if (elementCache.get(layout) == null) {
                loadSkinXml(themeId, layout);
            }
            try {
                // Returns null when the skin file could not be loaded; an empty viewName throws,
                // and the catch below turns that into a null result.
                Element element = findElement(elementCache.get(layout), viewName, viewId);
                if (element != null) {
                    String drawableId = element.getAttribute("android:drawable");
                    if (drawableId != null && !drawableId.equals("")) {
                        char firstChar = drawableId.charAt(0);
                        if (firstChar == '@') {
                            int id = resolver.resolveResourceId(drawableId, resourceContext);
                            if (id != 0) {
                                drawable = resolveDrawable(resourceContext, id, act);
                            } else {
                                id = resolver.resolveResourceId(drawableId, appContext);
                                if (id != 0) {
                                    drawable = resolveDrawable(appContext, id, act);
                                }
                            }
                        } else {
                            // A literal such as a colour is not accepted here; the exception is
                            // caught just below, and the method returns null.
                            throw new IllegalArgumentException("attrbutes is fault");
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } catch (OutOfMemoryError er) {
                drawable = null;
                System.gc();
            }
        }
        return drawable;

    }

    /**
     * Same lookup as the Activity overload, but bitmaps are loaded with hashcode -1, so no
     * activity is recorded in cacheKeys for them.
     */
    public Drawable loadDrawable(String viewName, String viewId, int layout) {

        Drawable drawable = null;
        String skinFileName = buildSkinFileName(themeId, layout);
        //确保有皮肤文件
        if (skinFileName != null) {
            if (elementCache.get(layout) == null) {
                loadSkinXml(themeId, layout);
            }
            try {
                Element element = findElement(elementCache.get(layout), viewName, viewId);
                if (element != null) {
                    String drawableId = element.getAttribute("android:drawable");
                    if (drawableId != null && !drawableId.equals("")) {
                        char firstChar = drawableId.charAt(0);
                        if (firstChar == '@') {
                            int id = resolver.resolveResourceId(drawableId, resourceContext);
                            if (id != 0) {
                                drawable = resolveDrawable(resourceContext, id);
                            } else {
                                id = resolver.resolveResourceId(drawableId, appContext);
                                if (id != 0) {
                                    drawable = resolveDrawable(appContext, id);
                                }
                            }
                        } else {
                            throw new IllegalArgumentException("attrbutes is fault");
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } catch (OutOfMemoryError er) {
                drawable = null;
                System.gc();
            }
        }
        return drawable;
    }

    /**
     * 按 view 的类名作为标签名, 在 root 下查找 id 属性等于 viewId 的元素.
     *
     * @param root root Element
     * @param view 要应用皮肤的 view
     * @param viewId view id
     */
    protected Element findElementForView(Element root, View view, String viewId) {
        Element element = null;

        // getSimpleName is empty for anonymous classes, so such a view never matches any element
        // and null is returned.
        String viewName = view.getClass().getSimpleName();
        if (viewName == null || viewName.equals("")) return element;

        // The root matches when its own id equals viewId; otherwise the first descendant in
        // document order with the class-name tag and that id wins. For example, a TextView with
        // viewId "title" matches the first <TextView id="title">. A missing attribute reads as "",
        // so a null viewId never matches.
        String idValue = root.getAttribute("id");
        if (!idValue.equals(viewId)) {
            NodeList nodeList = root.getElementsByTagName(viewName);
            int num = nodeList.getLength();
            for (int i = 0; i < num; i++) {
                Element tmp = (Element) nodeList.item(i);
                idValue = tmp.getAttribute("id");
                if (idValue.equals(viewId)) {
                    element = tmp;
                    break;
                }
            }
        } else {
            element = root;
        }
        return element;
    }


    /**
     *
     * @param root root Element
     * @param name view name
     * @param viewId view id
     */
    protected Element findElement(Element root, String name, String viewId) {
        Element element = null;
        if(name == null || name.equals(""))
            throw new IllegalArgumentException("view name is null");

        // A null root means the skin file for this layout was never loaded, so the lookup simply
        // finds nothing.
        if (root == null) return null;
        String idValue = root.getAttribute("id");

        if (!idValue.equals(viewId)) {
            NodeList nodeList = root.getElementsByTagName(name);
            int num = nodeList.getLength();
            for (int i = 0; i < num; i++) {
                Element tmp = (Element) nodeList.item(i);
                idValue = tmp.getAttribute("id");
                if (idValue.equals(viewId)) {
                    element = tmp;
                    break;
                }
            }
        } else {
            element = root;
        }

        return element;
    }

    /**
     * 处理容器内的view, 比如ViewGroup
     */
    protected void applyChildAttributes(Context context, ResourceLoader appResolver, View view,
                                     Element root, Activity act) {
        // Walks direct child elements only. Each child's android:id is mapped to a view id and
        // searched under the given view. Elements without an android:id, or whose view is not
        // found, are skipped together with their whole subtree. An exception from applyAttributes
        // propagates out and abandons the remaining siblings.
        NodeList nodeList = root.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                Element element = (Element) node;
                String idValue = element.getAttribute("android:id");
                if (idValue != null && !idValue.equals("")) {
                    View aview = view.findViewById(resolveViewId(idValue));
                    if (aview != null) {
                        applyAttributes(context, appResolver, element, aview, act);
                        if (aview instanceof AbsListView) {
                            //listview 只重绘, 不再递归处理其子元素
                            aview.invalidate();
                        } else {
                            applyChildAttributes(context, appResolver, aview, element, act);
                        }
                    }
                }
            }
        }
    }

    /**
     * 背景为 BitmapDrawable 或 ColorDrawable 时清除 view 的 padding
     *
     * @param view
     */
    public void clearPadding(View view) {
        // Nine-patch and other backgrounds keep their padding; only plain bitmap or colour
        // backgrounds force all four paddings to 0.
        Drawable drawable = view.getBackground();
        if (drawable instanceof BitmapDrawable || drawable instanceof ColorDrawable) {
            view.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * 设置背景, 如果是 AnimationDrawable 则在绘制前启动动画
     *
     * @param aview
     * @param drawable
     */
    public void setBackground(final View aview, Drawable drawable) {
        if (aview == null) {
            return;
        }
        // Padding is cleared after the new background is set, because it is the new drawable's
        // type that decides whether the padding goes.
        aview.setBackgroundDrawable(drawable);
        clearPadding(aview);
        if (drawable != null && drawable instanceof AnimationDrawable) {
            // The animation starts just before the next draw, once the view is attached to a
            // drawing pass. The listener removes itself, so it runs once. It re-reads the
            // background in case another drawable replaced the animation in the meantime, and
            // returning true lets that frame draw.
            aview.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            Drawable d = aview.getBackground();
                            if (d != null && d instanceof AnimationDrawable) {
                                ((AnimationDrawable) d).start();
                            }
                            aview.getViewTreeObserver().removeOnPreDrawListener(this);
                            return true;
                        }
                    });
        }
    }

    private int resolveViewId(String viewId) {
        int id = -1;
        char firstChar = viewId.charAt(0);
        // 形如 @[package:]type/name 的资源引用
        if (firstChar == '@') {
            String package_name = null;
            String dir = null;
            String attr = null;

            int offset = viewId.indexOf(":");
            if (offset != -1) {
                package_name = viewId.substring(1, offset);
            } else {
                package_name = appContext.getPackageName();
                offset = 0;
            }
            int offset_2 = viewId.indexOf("/");
            dir = viewId.substring(offset + 1, offset_2);
            attr = viewId.substring(offset_2 + 1);
            id = appContext.getResources().getIdentifier(attr, dir, package_name);
        }
        return id;
    }

    /**
     * 解析skin元素的属性并应用到 view 上.
     *
     * @param aview
     * @param root
     */
    protected void applyAttributes(Context context, ResourceLoader appResolver, Element root, View aview, Activity act) {
        // Handles attributes in a fixed order: background, Toolbar title colour, ListView divider,
        // TextView text and link colours, compound drawables, then ImageView source. A value with
        // an unexpected first character throws IllegalArgumentException, so the attributes after
        // it are not applied.
        String skinId = root.getAttribute("android:background");
        if (skinId != null && !skinId.equals("")) {
            char firstChar = skinId.charAt(0);
            if (firstChar == '#') {
                // Toolbar also gets the colour as its content description in decimal form; for
                // example, "#FF0000" becomes 0xFFFF0000, which is stored as "-65536".
                int color = parseColor(skinId);
                aview.setBackgroundColor(color);
                if (aview instanceof android.support.v7.widget.Toolbar) {
                    aview.setContentDescription("" + color);

                }


            } else if (firstChar == '@') {
                // The caller's loader and context are tried first. When that yields 0, the lookup
                // falls back to the field resolver and appContext.
                int id = appResolver.resolveResourceId(skinId, context);
                if (id != 0) {
                    Drawable drawable = resolveDrawable(context, appResolver, id, act);
                    setBackground(aview, drawable);
                } else {
                    id = resolver.resolveResourceId(skinId, appContext);
                    if (id != 0) {
                        Drawable drawable = resolveDrawable(appContext, id, act);
                        setBackground(aview, drawable);
                    }
                }
            } else {
                throw new IllegalArgumentException("attrbutes is fault");
            }
        }
        // Only a '#' literal is accepted for the Toolbar title colour; a '@' reference throws.
        if (aview instanceof Toolbar) {
            String skinTextId = root.getAttribute("android:textColor");
            if (skinTextId != null && !skinTextId.equals("")) {
                char firstChar = skinTextId.charAt(0);
                if (firstChar == '#') {
                    int color = parseColor(skinTextId);
                    ((Toolbar) aview).setTitleTextColor(color);


                } else {
                    throw new IllegalArgumentException("attrbutes is fault");
                }
            }
        }
        // With a '#' colour the divider becomes a ColorDrawable whose height comes from
        // android:dividerHeight, or 1 if that is absent. With a '@' drawable the height changes
        // only when given. The height must be a bare integer, because a value such as "1dp" makes
        // Integer.valueOf throw NumberFormatException.
        if (aview instanceof ListView) {
            String skinLineId = root.getAttribute("android:divider");
            if (skinLineId != null && !skinLineId.equals("")) {
                char firstChar = skinLineId.charAt(0);
                if (firstChar == '#') {
                    int color = parseColor(skinLineId);
                    ((ListView) aview).setDivider(new ColorDrawable(color));
                    String skinHeightId = root.getAttribute("android:dividerHeight");

                    if (skinHeightId != null && !skinHeightId.equals("")) {
                        ((ListView) aview).setDividerHeight(Integer.valueOf(skinHeightId));
                    } else {
                        ((ListView) aview).setDividerHeight(1);
                    }

                } else if (firstChar == '@') {
                    int id = appResolver.resolveResourceId(skinLineId, context);
                    Drawable dimen = null;
                    if (id != 0) {
                        dimen = resolveDrawable(context, appResolver, id, act);
                        ((ListView) aview).setDivider(dimen);
                    } else {
                        id = resolver.resolveResourceId(skinLineId, appContext);
                        if (id != 0) {
                            dimen = resolveDrawable(appContext, id, act);
                            ((ListView) aview).setDivider(dimen);
                        }
                    }
                    String skinHeightId = root.getAttribute("android:dividerHeight");

                    if (skinHeightId != null && !skinHeightId.equals("")) {
                        ((ListView) aview).setDividerHeight(Integer.valueOf(skinHeightId));
                    }
                } else {
                    throw new IllegalArgumentException("attrbutes is fault");
                }
            }
        }
        // A '#' value sets a single colour; a '@' value loads a colour state list, so
        // state-dependent colours are possible only through references.
        if (aview instanceof TextView) {
            String colorId = root.getAttribute("android:textColor");
            if (colorId != null && !colorId.equals("")) {
                char firstChar = colorId.charAt(0);
                if (firstChar == '#') {
                    int color = parseColor(colorId);
                    ((TextView) aview).setTextColor(color);
                } else if (firstChar == '@') {
                    int id = appResolver.resolveResourceId(colorId, context);
                    if (id != 0) {
                        ((TextView) aview).setTextColor(appResolver.loadColorStateList(context, id));
                    } else {
                        id = resolver.resolveResourceId(colorId, appContext);
                        if (id != 0) {
                            ((TextView) aview).setTextColor(resolver.loadColorStateList(appContext, id));
                        }
                    }
                } else {
                    throw new IllegalArgumentException("attrbutes is fault");
                }
            }


        }

        // The link colour follows the same literal-or-reference scheme as textColor.
        if (aview instanceof TextView) {
            String colorLinkId = root.getAttribute("android:textColorLink");
            if (colorLinkId != null && !colorLinkId.equals("")) {
                char firstChar = colorLinkId.charAt(0);
                if (firstChar == '#') {
                    int color = parseColor(colorLinkId);
                    ((TextView) aview).setLinkTextColor(color);
                } else if (firstChar == '@') {
                    int id = appResolver.resolveResourceId(colorLinkId, context);
                    if (id != 0) {
                        ((TextView) aview).setLinkTextColor(appResolver.loadColorStateList(context, id));
                    } else {
                        id = resolver.resolveResourceId(colorLinkId, appContext);
                        if (id != 0) {
                            ((TextView) aview).setLinkTextColor(resolver.loadColorStateList(appContext, id));
                        }
                    }
                } else {
                    throw new IllegalArgumentException("attrbutes is fault");
                }
            }

            // Accepts only references and has no appContext fallback; an unresolved id leaves the
            // compound drawables unchanged. A resolved one becomes the left drawable, and the top,
            // right and bottom slots are cleared to null.
            String drawableId = root.getAttribute("android:drawableLeft");
            if (drawableId != null && !drawableId.equals("")) {
                char firstChar = drawableId.charAt(0);
                if (firstChar == '@') {
                    int id = appResolver.resolveResourceId(drawableId, context);
                    Drawable drawable = null;
                    if (id != 0) {
                        drawable = resolveDrawable(context, appResolver, id, act);
                        ((TextView) aview).setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                    }
                } else {
                    throw new IllegalArgumentException("attrbutes is fault");
                }
            }
            // The android:drawableBottom value is set in the bottom slot; the drawables already in
            // the other slots stay.
            String drawableBottomId = root.getAttribute("android:drawableBottom");
            if (drawableBottomId != null && !drawableBottomId.equals("")) {
                char firstChar = drawableBottomId.charAt(0);
                if (firstChar == '@') {
                    int id = appResolver.resolveResourceId(drawableBottomId, context);
                    Drawable drawable = null;
                    if (id != 0) {
                        drawable = resolveDrawable(context, appResolver, id, act);
                        // getCompoundDrawables returns left, top, right and bottom in that order,
                        // so the drawableLeft set just above survives.
                        Drawable[] current = ((TextView) aview).getCompoundDrawables();
                        ((TextView) aview).setCompoundDrawablesWithIntrinsicBounds(current[0], current[1], current[2], drawable);
                    }
                } else {
                    throw new IllegalArgumentException("attrbutes is fault");
                }
            }
        }


        // The element with this special id falls back to android:background for its image when
        // android:src is empty; that same value was already applied as the view's background at
        // the top of this method.
        if (aview instanceof ImageView) {
            String skinId2;
            String viewId = root.getAttribute("id");
            if (viewId.equals("ComposeMessageActivity.RecipientsPicker")) {
                skinId2 = root.getAttribute("android:src");
                if (TextUtils.isEmpty(skinId2)) {
                    skinId2 = root.getAttribute("android:background");
                }
            } else {
                skinId2 = root.getAttribute("android:src");
            }
            if (skinId2 != null && !skinId2.equals("")) {
                // "@null", in any letter case, removes the image instead of being resolved as a
                // resource.
                if (skinId2.toLowerCase().equals("@null")) {
                    ((ImageView) aview).setImageDrawable(null);
                } else {
                    char firstChar = skinId2.charAt(0);
                    if (firstChar == '@') {
                        int id = appResolver.resolveResourceId(skinId2, context);
                        Drawable drawable = null;
                        if (id != 0) {
                            drawable = resolveDrawable(context, appResolver, id, act);
                            ((ImageView) aview).setImageDrawable(drawable);
                        } else {
                            id = resolver.resolveResourceId(skinId2, appContext);
                            if (id != 0) {
                                drawable = resolveDrawable(appContext, id, act);
                                ((ImageView) aview).setImageDrawable(drawable);
                            }
                        }
                    } else {
                        throw new IllegalArgumentException("attrbutes is fault");
                    }
                }
            }


        }

    }

    /**
     * "#RRGGBB" is made opaque by OR-ing in 0xFF000000; for example, "#336699" gives 0xFF336699.
     * "#AARRGGBB" goes to parseColorLong. Other lengths return -1, which is the same int as opaque
     * white. Non-hex digits throw NumberFormatException, and an empty string throws from charAt.
     */
    public int parseColor(String skinId) {
        int color = -1;
        if (skinId != null && skinId.charAt(0) == '#') {
            String values = skinId.substring(1);
            if (values.length() == 6) {
                color = Integer.valueOf(values, 16).intValue();
                color |= 0xFF000000;
            } else if (values.length() == 8) {
                color = parseColorLong(values);
            }
        }
        return color;
    }

    /**
     * Integer.valueOf with radix 16 rejects values above 0x7FFFFFFF, so a string whose leading
     * digit is 8 or more is parsed as a long. The expression -(~v + 1) equals v, and the int cast
     * keeps the low 32 bits. For example, "80FF0000" gives 0x80FF0000, that is -2130771968.
     */
    private int parseColorLong(String s) {
        int first = Integer.valueOf(s.substring(0, 1), 16).intValue();
        int model = 0;
        if (first >= 8)
            model = (int) -(~Long.valueOf(s, 16).longValue() + 1L);
        else
            model = Integer.valueOf(s, 16).intValue();
        return model;
    }

    /**
     * Subclasses map a theme and layout to a skin file name; returning null marks the layout as
     * unskinned, and applySkin, loadDrawable and resolveColor then do nothing.
     */
    protected abstract String buildSkinFileName(int themeId, int layout);

    /**
     * Creates the parser once, then opens the named raw stream from resourceContext and caches the
     * parsed root under layout. Every failure is printed and leaves no cache entry, and the stream
     * is closed in finally in all cases.
     */
    protected void loadSkinXml(int themeId, int layout) {

        InputStream is = null;
        try {
            if (documentBuilderFactory == null) {
                documentBuilderFactory = DocumentBuilderFactory.newInstance();
                documentBuilder = documentBuilderFactory.newDocumentBuilder();
            }

            if (TextUtils.isEmpty(themePackage))
                return;
            // For example, with themePackage "com.kksms.theme.blue" the prefix is "blue_", so a
            // file name N is read as "blue_N" when themeTag is set.
            String prefix = themePackage.replace("com.kksms.theme.", "") + "_";
            String fileName = themeTag != null ? prefix + buildSkinFileName(themeId, layout)
                    : buildSkinFileName(themeId, layout);
            is = resolver.openRawStream(resourceContext, fileName);
            document = documentBuilder.parse(is);
            elementCache.put(new Integer(layout), document.getDocumentElement());
            document = null;
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception ex2) {
            ex2.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Colour values in the ARGB8 to RGB4 type range, and any file not ending in .png or .jpg, are
     * loaded by the resolver directly. PNG and JPG files go through the bitmap cache, with the
     * activity's hashCode recording the key, so act must be non-null on that path.
     */
    public Drawable resolveDrawable(Context aContext, int id, Activity act) {
        TypedValue value = new TypedValue();
        Resources res = aContext.getResources();

        resolver.resolveValue(aContext, id, value);
        if (value.type >= TypedValue.TYPE_INT_COLOR_ARGB8 && value.type <= TypedValue.TYPE_INT_COLOR_RGB4) {
            return resolver.loadDrawable(aContext, id);
        } else {
            String file = value.string.toString();
            if (file.endsWith(".png") || file.endsWith(".jpg")) {
                return loadBitmapDrawable(aContext, resolver, res, value, id, file, null, act.hashCode());
            } else {
                return resolver.loadDrawable(aContext, id);
            }
        }
    }

    /**
     * Same resolution as the Activity overload, except that cached bitmaps are recorded under no
     * activity (hashcode -1).
     */
    public Drawable resolveDrawable(Context aContext, int id) {
        TypedValue value = new TypedValue();
        Resources res = aContext.getResources();

        resolver.resolveValue(aContext, id, value);
        if (value.type >= TypedValue.TYPE_INT_COLOR_ARGB8 && value.type <= TypedValue.TYPE_INT_COLOR_RGB4) {
            return resolver.loadDrawable(aContext, id);
        } else {
            String file = value.string.toString();
            if (file.endsWith(".png") || file.endsWith(".jpg")) {
                return loadBitmapDrawable(aContext, resolver, res, value, id, file, null, -1);
            } else {
                return resolver.loadDrawable(aContext, id);
            }
        }
    }


    /**
     * Same as the other overloads, but every lookup and load goes through the supplied loader
     * instead of the field resolver.
     */
    public Drawable resolveDrawable(Context aContext, ResourceLoader aResolver, int id, Activity act) {
        TypedValue value = new TypedValue();
        Resources res = aContext.getResources();

        aResolver.resolveValue(aContext, id, value);
        if (value.type >= TypedValue.TYPE_INT_COLOR_ARGB8 && value.type <= TypedValue.TYPE_INT_COLOR_RGB4) {
            return aResolver.loadDrawable(aContext, id);
        } else {
            String file = value.string.toString();
            if (file.endsWith(".png") || file.endsWith(".jpg")) {
                return loadBitmapDrawable(aContext, aResolver, res, value, id, file, null, act.hashCode());
            } else {
                return aResolver.loadDrawable(aContext, id);
            }
        }
    }


    /**
     * 首先会在cache中获取, 如果cache中没有, 则解码bitmap并在cache中保存.
     */
    private Drawable loadBitmapDrawable(Context aContext, ResourceLoader aResolver, Resources res, TypedValue value, int id, String file, BitmapFactory.Options opts, int hashcode) {

        // A cache hit rebuilds a drawable around the shared cached bitmap; a miss decodes the
        // bitmap, stores it with its padding rect, then builds the drawable. A decode that returns
        // null leaves the cache untouched and yields null.
        Drawable drawable = null;
        String name = aResolver.getResourceName(aContext, id);
        // Keyed by the hash of the resource name, not the numeric id, so an entry is found again
        // only when the loader reports the same name.
        int cacheKey = name.hashCode();
        BitmapCache.CacheEntry ce = bitmapCache.acquire(cacheKey);
        if (ce != null) {
            // The nine-patch chunk is re-read from the cached bitmap each time; the stored padding
            // is passed along even when there is no valid chunk.
            byte[] chunk = ce.bitmap.getNinePatchChunk();
            if (chunk == null || !NinePatch.isNinePatchChunk(chunk))
                chunk = null;
            drawable = createDrawable(res, ce.bitmap, chunk, ce.padding, file);
            if (hashcode != -1) {
                addCacheKey(hashcode, cacheKey);
            }
        } else {
            Rect rect = new Rect();
            Bitmap bitmap = aResolver.decodeBitmap(aContext, id, value, rect);
            if (bitmap != null) {
                // The decoded padding rect is cached before the chunk check; clearing the local
                // rect afterwards affects only the drawable built here, not the cache entry.
                bitmapCache.put(cacheKey, bitmap, rect);
                byte[] chunk = bitmap.getNinePatchChunk();
                if (chunk == null || !NinePatch.isNinePatchChunk(chunk)) {
                    chunk = null;
                    rect = null;
                }
                drawable = createDrawable(res, bitmap, chunk, rect, file);
                if (hashcode != -1) {
                    addCacheKey(hashcode, cacheKey);
                }
            }
        }

        return drawable;
    }

    /**
     * A null chunk yields a plain BitmapDrawable; otherwise a NinePatchDrawable is built with rect
     * as padding and the file path as its source name.
     */
    private Drawable createDrawable(Resources res, Bitmap bitmap, byte[] chunk, Rect rect, String file) {
        Drawable drawable = null;
        if (chunk == null) {
            BitmapDrawable bitmapDrawable = new BitmapDrawable(res, bitmap);
            drawable = bitmapDrawable;
        } else {
            NinePatchDrawable patchDrawable = new NinePatchDrawable(res, bitmap, chunk, rect, file);
            drawable = patchDrawable;
        }
        return drawable;
    }

    private int readDensity() {
        // The emulator property takes precedence over ro.sf.lcd_density, and 160 is used when
        // neither is set.
        return SystemProperties.getInt("qemu.sf.lcd_density", SystemProperties.getInt("ro.sf.lcd_density", 160));
    }

    /**
     * Appends without checking for duplicates, so a key is added again each time the same activity
     * loads that bitmap.
     */
    private void addCacheKey(int hashcode, int cacheKey) {
        ArrayList<Integer> list = cacheKeys.get(hashcode);
        if (list == null) {
            list = new ArrayList<Integer>();
            cacheKeys.put(hashcode, list);
        }
        list.add(cacheKey);
    }

    /**
     * Reads the android:color attribute of the matching element. The result is -1 when there is no
     * skin file, element or attribute, and also when the value does not start with '#', because
     * that exception is swallowed silently.
     */
    public int resolveColor(String viewName, String viewId, int layout, Activity act) {
        String skinFileName = buildSkinFileName(themeId, layout);
        int color = -1;
        //确保有皮肤文件
        if (skinFileName != null) {
            if (elementCache.get(layout) == null) {
                loadSkinXml(themeId, layout);
            }
            try {
                Element element = findElement(elementCache.get(layout), viewName, viewId);
                if (element != null) {
                    String colorId = element.getAttribute("android:color");
                    if (colorId != null && !colorId.equals("")) {
                        char firstChar = colorId.charAt(0);
                        if (firstChar == '#') {
                            color = parseColor(colorId);
                        } else {
                            throw new IllegalArgumentException("attrbutes is fault");
                        }
                    }
                }
            } catch (Exception ex) {

            } catch (OutOfMemoryError er) {
                color = -1;
                System.gc();
            }
        }
        return color;
    }
}
