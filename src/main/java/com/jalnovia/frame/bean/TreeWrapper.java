/*
 * Builds, walks and renders a tree of nodes, each holding an id, a display name, an optional bean
 * and its child nodes, kept in an ArrayMap that is reached both by id and by position. getTree
 * reads id, name and parent-id properties from a flat collection of beans through BeanUtil,
 * attaches each node under its parent or an id-less root, and shares one id-to-node map among the
 * nodes it creates. Once built, the tree can be sorted by a bean property, flattened in pre-order,
 * described by id paths and index/child-count chains, and rendered as box-drawing text, HTML image
 * strips or XML through an overridable Marshaller.
 */
package com.jalnovia.frame.bean;

import com.jalnovia.frame.util.BeanUtil;
import com.jalnovia.frame.util.General;
import com.jalnovia.frame.util.PropertyUtil;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * <p>
 * 传送树型结构的Ajax数据类型
 * </p>
 * 
 * <p>
 * Description: This type is used to send hierarchic data to client
 * </p>
 * 
 */
public class TreeWrapper implements Cloneable ,Serializable {

    private static final long serialVersionUID = -1886127903507791305L;

    /**
     * 该节点的ID
     */
    private String id = null;
    /**
     * 父节点
     */
    private TreeWrapper parent = null;
    /**
     * 对应的实体Bean,可以为空
     */
    private Object entity = null;
    /**
     * 保存所有子节点
     */
    private ArrayMap children = new ArrayMap();

    /**
     * 该节点的Name
     */
    private String name;

    // 保存树的所有节点Map,在上面的定义中作为全局的。
    private Map entityTreeMap = null;

    /**
     * 构造函数
     * 
     * @param parent
     *            父节点
     * @param id
     *            该主键
     * @param name
     *            该Name
     * @param entity
     *            该实体对象
     */
    public TreeWrapper(TreeWrapper parent, String id, String name, Object entity) {
        // The constructor only records the parent link and does not add this node to the parent's
        // children; addChildEntity and setParent do that registration.
        this.parent = parent;
        this.entity = entity;
        this.id = id;
        this.name = name;
    }

    /**
     * 对当前节点下的子节点进行排序
     * 
     * @param propName
     *            排序所需的属性名
     */
    public void orderBy(final String propName) {
        // 实现Comparator
        Comparator c = new Comparator() {
            // Cached by the first compare call, so the type of the first compared entity's
            // property is used for every later pair sorted by this comparator.
            private Class propClass = null;

            public int compare(Object obj1, Object obj2) {
                int iRtn = 0;
                TreeWrapper tw1 = null;
                TreeWrapper tw2 = null;
                Object propVal1 = null;
                Object propVal2 = null;

                try {
                    tw1 = (TreeWrapper) obj1;
                    tw2 = (TreeWrapper) obj2;
                    // PropertyUtil resolves the declared type from the entity bean itself, so
                    // every child sorted here needs an entity that has the named property.
                    if (propClass == null) {
                        propClass = PropertyUtil.getPropertyType(tw1.getEntity(), propName);
                    }
                    propVal1 = PropertyUtil.getProperty(tw1.getEntity(), propName);
                    propVal2 = PropertyUtil.getProperty(tw2.getEntity(), propName);
                } catch (NoSuchMethodException e1) {
                    // Checked reflection failures are rethrown unchecked with only the exception
                    // class name as message, so the sort stops at the first failing pair.
                    throw new IllegalArgumentException("NoSuchMethodException");
                } catch (InvocationTargetException e2) {
                    throw new IllegalArgumentException("InvocationTargetException");
                } catch (IllegalAccessException e3) {
                    throw new IllegalArgumentException("IllegalAccessException");
                }
                // Primitive property types report names such as "int" or "long", while their
                // values come back boxed, which is why the branches below compare by name and cast
                // to the wrapper classes.
                String clsName = propClass.getName();

                if (clsName.equals(String.class.getName())) {
                    iRtn = ((String) propVal1).compareTo((String) propVal2);
                } else if (clsName.equals("int")) {
                    iRtn = ((Integer) propVal1).compareTo((Integer) propVal2);
                } else if (clsName.equals("long")) {
                    iRtn = ((Long) propVal1).compareTo((Long) propVal2);
                } else if (clsName.equals("short")) {
                    iRtn = ((Short) propVal1).compareTo((Short) propVal2);
                } else if (clsName.equals("double")) {
                    iRtn = ((Double) propVal1).compareTo((Double) propVal2);
                } else if (clsName.equals("float")) {
                    iRtn = ((Float) propVal1).compareTo((Float) propVal2);
                } else {
                    // Any other property type, including boxed wrapper types such as
                    // java.lang.Integer, is rejected here.
                    throw new IllegalArgumentException("不支持该比较类型:" + clsName);
                }
                return iRtn;
            }
        };
        // Sorting starts at this node, so only this node's subtree is reordered and any ancestors
        // and siblings keep their order.
        doOrderRecursive(this, c);
    }

    /**
     * 递归地调用排序
     * 
     * @param tw
     *            指定需要排序的树
     * @param c
     *            用于排序的比较器
     */
    protected void doOrderRecursive(TreeWrapper tw, Comparator c) {
        // Sorts this node's own children first, so the loop below visits them in their new order.
        tw.children.doOrder(c);
        TreeWrapper curTw = null;
        // Recursion descends into every child, so each level of the subtree is sorted with the
        // same comparator.
        for (int i = 0; i < tw.getChildrenLength(); i++) {
            curTw = tw.getChild(i);
            doOrderRecursive(curTw, c);
        }
    }

    /**
     * 树的ID
     * 
     * @return 树的ID
     */
    public String getId() {
        return id;
    }

    /**
     * 修改树的ID
     * 
     * @param id
     *            树的ID
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * 得到对应的实体Bean
     * 
     * @return 树对应的实体Bean
     */
    public Object getEntity() {
        return entity;
    }

    /**
     * 修改对应的实体Bean
     * 
     * @param entity
     *            树对应的实体Bean
     */
    public void setEntity(Object entity) {
        this.entity = entity;
    }

    /**
     * 得到某一子树的父树
     * 
     * @return 父树对象
     */
    public TreeWrapper getParent() {
        return parent;
    }

    /**
     * 修改父节点
     * 
     * @param parent
     *            父节点
     */
    public void setParent(TreeWrapper parent) {
        this.parent = parent;
        // The node is put into the parent's children under its current id, so the id has to be set
        // before calling this; a null parent only clears the link.
        if (parent != null) {
            parent.children.put(id, this);
        }
    }

    /**
     * 得到所有的子节点
     * 
     * @return 所有的子节点
     */
    public Collection getChildren() {
        // Returns the child nodes held by the ArrayMap, in whatever form its values() gives.
        return children.values();
    }

    /**
     * 新增一个子节点
     * 
     * @param childId
     *            子节点ID
     * @param childName
     *            子节点名
     * @param child
     *            子节点实体Bean
     * @return 该新增的子节点
     */
    public TreeWrapper addChildEntity(String childId, String childName, Object child) {
        // The new child gets this node as parent and a null entityTreeMap, unlike nodes built by
        // getTree.
        TreeWrapper childTree = new TreeWrapper(this, childId, childName, child);
        // Keyed by the child's id, the same key that delChild, getIndex and getChild(String) later
        // look up.
        children.put(childTree.getId(), childTree);
        return childTree;
    }

    /**
     * 删除指定子节点
     * 
     * @param childTree
     *            指定需要删除的子节点
     */
    public void delChild(TreeWrapper childTree) {
        String childId = childTree.getId();
        // Removal goes by id only; the removed node keeps its own parent reference.
        if (children.containsKey(childId)) {
            children.remove(childId);
        }
    }

    /**
     * 得到该节点的总子节点数
     * 
     * @return 该节点的总子节点数
     */
    public int getChildrenLength() {
        return children.size();
    }

    /**
     * 判断该节点是否有父节点
     * 
     * @return 有则为true，否则为false
     */
    public boolean hasParent() {
        if (parent != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断该节点是否有至少一个子节点
     * 
     * @return 有则为true，否则为false
     */
    public boolean hasChild() {
        if ((children != null) && (children.size() > 0)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 得到某一子节点
     * 
     * @param iPos
     *            子节点的索引
     * @return 指定索引的子节点
     */
    public TreeWrapper getChild(int iPos) {
        // Positional lookup, used by every recursive walk in this class to visit children in their
        // stored order.
        return (TreeWrapper) children.get(iPos);
    }

    /**
     * 得到某一子节点
     * 
     * @param key
     *            子节点的key
     * @return 指定key的该子节点
     */
    public TreeWrapper getChild(String key) {
        return (TreeWrapper) children.get(key);
    }

    /**
     * 获得该节点的Name
     * 
     * @return 该节点的Name
     */
    public String getName() {
        return name;
    }

    /**
     * 修改该节点的Name
     * 
     * @param name
     *            该节点的Name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * 得到当前树在父树中的索引
     * 
     * @return 父树中的索引 （从0开始，若无，则为0）
     */
    public int getIndex() {
        if (parent != null) {
            // Position comes from looking this node's id up in the parent's children; a root
            // reports 0, the same as a first child.
            return parent.children.getIndex(this.getId());
        } else {
            return 0;
        }
    }

    /**
     * 从根树到当前树的深度
     * 
     * @return 根树到当前树的深度
     */
    public int getDepth() {
        int depth = 0;
        TreeWrapper tree = this;

        // Counts parent links up to the root, so a root has depth 0 and its children depth 1.
        while (tree.getParent() != null) {
            tree = tree.getParent();
            depth++;
        }
        return depth;
    }

    /**
     * 得到当前唯一的路径名，以ID标示
     * 
     * @return 当前唯一的路径名，以ID标示
     */
    public String getPath() {
        StringBuffer sb = new StringBuffer();
        // Worked example: for node B under node A under an id-less root, doGetPath yields
        // "Root_A_B".
        doGetPath(this, sb);
        return sb.toString();
    }

    /**
     * 从当前树开始到根树中的反序信息(根据索引值)
     * 
     * @return 索引向量
     */
    public Vector getInheritVector() {
        Vector vct = new Vector();
        // Entries run from this node up to the root: element 0 describes this node, the last
        // element describes the root.
        doGetInheritRecursive(this, vct);
        return vct;
    }

    /**
     * 形象的描述从当前树开始到根树的路径(根据索引值)
     * 
     * @return 路径标示符
     */
    public String getInheritString() {
        StringBuffer sb = new StringBuffer();
        // Worked example: a leaf that is the second of the root's two children yields "0_2__1_0",
        // the root's pair first.
        doGetInheritString(this, sb);
        return sb.toString();
    }

    /**
     * 得到根树
     * 
     * @return 根树
     */
    public TreeWrapper getRoot() {
        TreeWrapper prtTree = this.getParent();
        if (prtTree != null) {
            // Recurses up the parent chain and returns the first node without a parent.
            return prtTree.getRoot();
        } else {
            return this;
        }
    }

    /**
     * 将树形结构转换为List结构
     * 
     * @return 按树形顺序排列的list
     */
    public List getFlatTreeList() {
        List flatList = new ArrayList();
        // Pre-order: this node first, then each child's subtree in child order, which is the order
        // toString prints lines in.
        doFlat(this, flatList);
        return flatList;
    }

    /**
     * 得到树的所有Map
     * 
     * @return Map
     */
    public Map getEntityTreeMap() {
        // Only set on nodes made by getTree, doBuildParentRecursive or clone; maps each bean id to
        // its node.
        return entityTreeMap;
    }

    /**
     * <p>
     * 用下列格式描述树 <br>
     * <pre>
     *      
     *          Root ┬Company1      └Dept11       └Dept12                     └Dept121                 └Company2                 　　└Dept21&quot;         
     * </pre>
     * 
     * </p>
     * 
     * <p>
     * 以字符形象的描述树形结构
     * </p>
     * 
     * 
     * @return 描述树的字符串
     */
    public String toString() {
        StringBuffer sbAll = new StringBuffer();
        StringBuffer sbNode = new StringBuffer();
        TreeWrapper curTw = null;
        // One output line per node in pre-order, each built from that node's index/child-count
        // chain.
        List twList = this.getFlatTreeList();
        for (int i = 0; i < twList.size(); i++) {
            curTw = (TreeWrapper) twList.get(i);
            Vector vct = curTw.getInheritVector();

            // sbNode is reused for every line, so it is emptied before each line after the first
            // and lines are separated by CRLF.
            if (i != 0) {
                sbNode.delete(0, sbNode.length());
                sbAll.append("\r\n");
            }

            // Walks from the current node up to the root, inserting at the front each time, so the
            // root level's marker ends up leftmost and the current node's marker and id rightmost.
            for (int j = 0; j < vct.size(); j++) {
                int[] currArr = (int[]) vct.get(j);
                int[] nextArr = null;
                if (!(j == (vct.size() - 1))) {
                    nextArr = (int[]) vct.get(j + 1);
                }

                // A childless node gets "─" plus its id; a node with children gets "┌" when it is
                // the root and "┬" otherwise, but only at its own level (j 0).
                if (currArr[1] == 0) {// 叶子节点
                    sbNode.insert(0, "─" + (curTw.getId() != null ? curTw.getId() : ""));
                } else {// 有子节点
                    if (j == 0) {
                        if (curTw == curTw.getRoot()) {
                            sbNode.insert(0, "┌" + (curTw.getId() != null ? curTw.getId() : ""));
                        } else {
                            sbNode.insert(0, "┬" + (curTw.getId() != null ? curTw.getId() : ""));
                        }
                    }
                }
                // currArr[0] is this level's index among its siblings and nextArr[1] the parent's
                // child count, so index below count minus one means more siblings follow. Example:
                // index 1 of 2 children gives 1 < 1 false and so "└".
                if (nextArr != null) {// 不是最后一层
                    if (currArr[1] == 0) {// 是叶子节点
                        if (currArr[0] < (nextArr[1] - 1)) {// 左侧没有形成Bar
                            sbNode.insert(0, "├");
                        } else {
                            sbNode.insert(0, "└");
                        }
                    } else {// 是中间节点
                        if (currArr[0] < (nextArr[1] - 1)) {// 左侧没有形成Bar
                            if (j > 0) {
                                sbNode.insert(0, "│");
                            } else {
                                sbNode.insert(0, "├");
                            }
                        } else {
                            if (j > 0) {
                                // Above the current node every level has at least one child, so
                                // only the intermediate branch applies there: "│" continues a
                                // sibling line, a full-width space leaves the column blank.
                                sbNode.insert(0, "　");
                            } else {
                                sbNode.insert(0, "└");
                            }
                        }
                    }
                }
            }
            // Appended only after all levels are inserted, because the line is assembled
            // right-to-left.
            sbAll.append(sbNode);
        }
        return sbAll.toString();
    }

    /**
     * clone方法，重载Object对象的clone方法
     * 
     * @return 当前对象的副本
     */
    public Object clone() {
        // The copy keeps the same parent reference but is not registered among that parent's
        // children, and it shares the entity object rather than copying it.
        TreeWrapper tw = new TreeWrapper(this.parent, this.id, this.name, this.entity);
        TreeWrapper curChild = null;
        for (int i = 0; i < children.size(); i++) {
            curChild = this.getChild(i);
            // Each child is cloned recursively and then reattached to the copy, so the whole
            // subtree is duplicated node by node.
            curChild = (TreeWrapper) curChild.clone();
            tw.children.put(curChild.getId(),curChild);
            curChild.setParent(tw);
        }
        // The id-to-node map is shared, not copied, so its entries still point at the original
        // nodes.
        tw.entityTreeMap = entityTreeMap;
        return tw;
    }

    /**
     * 将树整转为用指定xml结构描述的字符串。 默认的转换格式为：
     * 
     * <pre>
     *           &lt;item id=&quot;root&quot; name=&quot;根节点名&quot;&gt; &lt;item id=&quot;12312&quot; name=&quot;ddd&quot;&gt;
     *           &lt;item id=&quot;234234&quot; name=&quot;mmm&quot; &gt; ... &lt;/item&gt; &lt;/item&gt; &lt;/item&gt;
     *          
     * </pre>
     * 
     * @return 用xml结构描述该树结构的字符串
     */
    public String toXml() {
        // 获得一个不增加任何修饰的编织器
        Marshaller marshaller = new Marshaller();
        // The default Marshaller writes a plain <item> element with id and name for every node.
        return this.toXml(marshaller);
    }

    /**
     * 根据输入的编织器将树整转为用指定xml结构描述的字符串。 请参考toXml()。
     * 
     * @param marshaller
     *            指定的编织器
     * @return 用xml结构描述该树结构的字符串
     */
    public String toXml(Marshaller marshaller) {
        StringBuffer sb = new StringBuffer();
        // The output starts at this node, but indentation comes from its depth in the whole tree.
        doFetchXmlRecursive(this, sb, marshaller);
        return sb.toString();
    }

    /**
     * 根据指定的格式字符串路径和从哪一个位置获得该子节点
     * 
     * @param prtTree
     *            指定的树
     * @param pathArr
     *            该树的格式路径字符串
     * @param bgnPos
     *            从第几个位置开始
     * @return 指定格式字符串路径对应的子节点
     */
    protected static TreeWrapper getOffString(TreeWrapper prtTree, String[] pathArr, int bgnPos) {
        TreeWrapper childTree = null;

        // Looks up each path segment as a child id, starting at bgnPos. Example: {"A","B"} from 0
        // returns child B of child A of prtTree.
        String curName = pathArr[bgnPos];
        childTree = (TreeWrapper) prtTree.children.get(curName);

        // A missing segment stops the walk and returns null; once the last segment is matched its
        // node is returned.
        if (childTree != null) {
            bgnPos++;
            if (pathArr.length > bgnPos) {
                childTree = getOffString(childTree, pathArr, bgnPos);
            }
        }
        return childTree;
    }

    /**
     * 根据路径用id递归地描述当前树
     * 
     * @param tree
     *            需要得到路径的当前树
     * @param sb
     *            保存路径的字符串
     */
    protected static void doGetPath(TreeWrapper tree, StringBuffer sb) {
        // A "_" separator goes in before the next id, except on the first call where the buffer is
        // still empty.
        if (sb.length() > 0) {
            sb.insert(0, "_");
        }

        // Non-root ids are inserted as they are, so a null id on a non-root node is written as
        // "null" by StringBuffer.
        if (tree.getParent() != null) {
            sb.insert(0, tree.getId());
            doGetPath(tree.getParent(), sb);
        } else {
            // Only the root falls back to "Root" when its id is null, which is the case for roots
            // made by getTree.
            if (tree.getId() != null) {
                sb.insert(0, tree.getId());
            } else {
                sb.insert(0, "Root");
            }
        }
    }

    /**
     * 从当前树到根树的传承关系的递归向量形式
     * 
     * @param tree
     *            当前树
     * @param vct
     *            传承关系向量
     */
    protected static void doGetInheritRecursive(TreeWrapper tree, Vector vct) {
        // Each entry is {index in parent, number of children}; the rendering code reads a child
        // count of 0 as a leaf.
        int[] flagArr = { tree.getIndex(), tree.getChildrenLength() };
        vct.add(flagArr);
        if (tree.getParent() != null) {
            doGetInheritRecursive(tree.getParent(), vct);
        }
    }

    /**
     * 从当前树到根树的传承关系的递归字符串形式
     * 
     * @param tree
     *            当前树
     * @param sb
     *            保存传承关系描述的字符串
     */
    protected static void doGetInheritString(TreeWrapper tree, StringBuffer sb) {
        // Levels are joined by "__" while index and count within a level are joined by a single
        // "_".
        if (sb.length() > 0) {
            sb.insert(0, "__");
        }

        // Inserted at the front so the finished string reads from the root down to the starting
        // node.
        String flag = tree.getIndex() + "_" + tree.getChildrenLength();
        sb.insert(0, flag);

        if (tree.getParent() != null) {
            doGetInheritString(tree.getParent(), sb);
        }
    }

    /**
     * 将当前树和子树描述为xml结构
     * 
     * @param tree
     *            当前树
     * @param sb
     *            需要保存关系的Xml
     * @param marshaller
     *            编织器（起增加、调整、跳跃元素的作用）
     */
    protected static void doFetchXmlRecursive(TreeWrapper tree, StringBuffer sb, Marshaller marshaller) {
        // 是否需要跳过该元素
        if (marshaller.isSkip(tree)) {
            // Skipping here also drops the whole subtree, because the children are only visited
            // below.
            return;
        }
        int depth = tree.getDepth();
        // The prefix length grows by 4 per level of depth, starting at 4 for the root (depth 0),
        // and is reused for the closing tag so both line up.
        String prefix = General.getStrSpace((depth + 1) * 4);
        sb.append(prefix);
        // Opening part, children and closing part are written in that order, so a Marshaller can
        // nest child output inside each node's element.
        marshaller.setFormerPart(tree, sb);
        sb.append("\r\n");

        TreeWrapper curChild = null;
        // Children are written in stored order, so calling orderBy first changes the XML order.
        for (int i = 0; i < tree.getChildrenLength(); i++) {
            curChild = tree.getChild(i);
            doFetchXmlRecursive(curChild, sb, marshaller);
        }

        sb.append(prefix);
        marshaller.setLatterPart(tree, sb);
        sb.append("\r\n");
    }

    /**
     * 封装一个静态辅助方法
     * 
     * @param entity
     *            保存部门属性的实体bean
     * @param prop
     *            要保存属性中需要使用的属性
     * @return 该属性值
     */
    protected static String getProperty(Object entity, String prop) {
        String value = null;
        try {
            // NoSuchMethodException, InvocationTargetException and IllegalAccessException all
            // become null, which the tree builder then treats as a missing id, name or parent id.
            value = BeanUtil.getProperty(entity, prop);
        } catch (NoSuchMethodException exc) {
            value = null;
        } catch (InvocationTargetException exc) {
            value = null;
        } catch (IllegalAccessException exc) {
            value = null;
        }
        return value;
    }

    /**
     * 为当前树递归地建立父树关系
     * 
     * @param root
     *            根树
     * @param curTree
     *            当前树
     * @param entityList
     *            实体Bean的列表
     * @param entityMap
     *            尚未转为树的Map
     * @param entityTreeMap
     *            已经变化为树的Map
     * @param nameProp
     *            定义Name属性
     * @param prtIdProp
     *            定义父节点的ID属性
     * @param ignoreNotExist
     *            指定是否忽略父节点不存在的情况，若否则为其建立一个空的父节点
     */
    protected static void doBuildParentRecursive(TreeWrapper root, TreeWrapper curTree, List entityList, Map entityMap, Map entityTreeMap, String nameProp, String prtIdProp, boolean ignoreNotExist) {
        // A null parent id, including one from a missing or unreadable property, makes the node a
        // direct child of root.
        String prtId = getProperty(curTree.getEntity(), prtIdProp);
        if (prtId == null) {// 当前树没有父节点
            curTree.setParent(root);
        } else {
            Object prtEntity = entityMap.get(prtId);
            TreeWrapper prtTree = (TreeWrapper) entityTreeMap.get(prtId);

            // A parent already turned into a node is reused, so siblings that arrive later attach
            // to the same node.
            if (prtTree != null) {// 父树已经存在
                curTree.setParent(prtTree);
            } else {
                if (prtEntity == null) {// 父树的实体Bean不存在
                    if (!ignoreNotExist) {
                        // With ignoreNotExist false, an unknown parent id gets an empty
                        // placeholder node (no name, no entity) under root, registered in
                        // entityTreeMap so later children with that parent id find it.
                        prtTree = new TreeWrapper(null, prtId, null, null);
                        prtTree.entityTreeMap = entityTreeMap;
                        entityTreeMap.put(prtId, prtTree);
                        curTree.setParent(prtTree);
                        prtTree.setParent(root);
                    } else {
                        // With ignoreNotExist true, as in the four-argument getTree, a node whose
                        // parent bean is absent is placed directly under root.
                        curTree.setParent(root);
                    }
                } else {// 父树的实体Bean存在
                    // The parent's bean is in the input but not yet built, so it is built now,
                    // ahead of its turn in the main loop.
                    String prtName = getProperty(prtEntity, nameProp);
                    prtTree = new TreeWrapper(null, prtId, prtName, prtEntity);
                    prtTree.entityTreeMap = entityTreeMap;
                    entityTreeMap.put(prtId, prtTree);

                    curTree.setParent(prtTree);
                    // Removing the parent bean from the work list keeps getTree's loop from
                    // building it a second time.
                    entityList.remove(prtEntity);
                    // Recursing on the new parent links it to its own parent the same way, so a
                    // whole chain of ancestors can be built from one node.
                    doBuildParentRecursive(root, prtTree, entityList, entityMap, entityTreeMap, nameProp, prtIdProp, ignoreNotExist);
                }
            }
        }
    }

    /**
     * 将树转为list结构
     * 
     * @param tree
     *            当前树
     * @param list
     *            保存的list
     */
    protected static void doFlat(TreeWrapper tree, List list) {
        // The node is added before its children, which gives pre-order.
        list.add(tree);
        TreeWrapper curTree = null;

        for (int i = 0; i < tree.getChildrenLength(); i++) {
            curTree = tree.getChild(i);
            doFlat(curTree, list);
        }
    }

    /**
     * 根据输入的Collection和指定的各项属性参数获得该树
     * 
     * @param inEntityList
     *            输入的Collection
     * @param idProp
     *            定义ID属性
     * @param nameProp
     *            定义Name属性
     * @param prtIdProp
     *            定义父节点的ID属性
     * @return 变化后的树
     */
    public static TreeWrapper getTree(Collection inEntityList, String idProp, String nameProp, String prtIdProp) {
        // Uses ignoreNotExist true, so nodes whose parent bean is absent go straight under root.
        return getTree(inEntityList, idProp, nameProp, prtIdProp, true);
    }

    /**
     * 根据输入的Collection和指定的各项属性参数获得该树
     * 
     * @param inEntityList
     *            输入的Collection
     * @param idProp
     *            定义ID属性
     * @param nameProp
     *            定义Name属性
     * @param prtIdProp
     *            定义父节点的ID属性
     * @param ignoreNotExist
     *            指定是否忽略父节点不存在的情况，若否则为其建立一个空的父节点
     * @return 变化后的树
     */
    public static TreeWrapper getTree(Collection inEntityList, String idProp, String nameProp, String prtIdProp, boolean ignoreNotExist) {
        // 一些必要的数据结构
        Map entityMap = new HashMap();
        Map entityTreeMap = new HashMap();
        List entityList = new ArrayList();
        // Works on a copy so the caller's collection is not changed.
        entityList.addAll(inEntityList);

        // 从entityList中得到全部ID的Map
        String curId = null;
        String curName = null;
        Object curEntity = null;
        for (int i = 0; i < entityList.size(); i++) {
            curEntity = entityList.get(i);
            curId = getProperty(curEntity, idProp);
            // Keyed by id property, so beans sharing an id keep only the last one, and beans whose
            // id cannot be read all share the null key.
            entityMap.put(curId, curEntity);
        }

        // 建立树
        TreeWrapper root = new TreeWrapper(null, null, null, null);
        // All nodes built below share this one map, filled as id to node while the tree grows.
        root.entityTreeMap = entityTreeMap;

        TreeWrapper curTree = null;
        List usedList = new ArrayList();
        // The work list holds the deduplicated beans; doBuildParentRecursive removes ancestors
        // from it as it builds them.
        usedList.addAll(entityMap.values());

        // Each pass builds one bean's node and possibly several ancestors, so the loop ends once
        // every bean has a node.
        while (usedList.size() > 0) {
            curEntity = usedList.get(0);
            curId = getProperty(curEntity, idProp);
            curName = getProperty(curEntity, nameProp);
            curTree = new TreeWrapper(null, curId, curName, curEntity);
            curTree.entityTreeMap = entityTreeMap;
            // Removed before the parent walk so the bean cannot be picked up again while its
            // ancestors are built.
            usedList.remove(curEntity);
            entityTreeMap.put(curId, curTree);
            // Registering the node in entityTreeMap before this call lets children processed later
            // find it as their parent.
            doBuildParentRecursive(root, curTree, usedList, entityMap, entityTreeMap, nameProp, prtIdProp, ignoreNotExist);
        }
        return root;
    }

    /**
     * 得到指定树的图形（use modern method）
     * 
     * @param tree
     *            指定的树
     * @param treeTblId
     *            树表格ID
     * @param imgPath
     *            树表格所在的虚拟路径
     * @return 指定树的图形
     */
    public static String getModernNodeImg(TreeWrapper tree, String treeTblId, String imgPath) {
        // Same level walk as getNodeDesc, with image tags in place of box-drawing characters and
        // the current node's entry first in the vector.
        Vector vct = tree.getInheritVector();
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < vct.size(); i++) {
            int[] currArr = (int[]) vct.get(i);
            int[] nextArr = null;
            if (!(i == (vct.size() - 1))) {
                nextArr = (int[]) vct.get(i + 1);
            }

            if (currArr[1] == 0) {// 叶子节点
                // A childless node gets childNode.gif; a node with children gets, at its own level
                // only, a parentNode.gif link that calls doClickNode with the table id and the
                // node's inheritance string, which also forms the image id.
                sb.insert(0, "<img src='" + imgPath + "/childNode.gif' />");
            } else {// 有子节点
                if (i == 0) {
                    sb.insert(0, "<a href='#' onclick='return doClickNode(" + treeTblId + ",\"" + tree.getInheritString() + "\")'>" + "<img src='" + imgPath + "/parentNode.gif' border='0' id='" + tree.getInheritString() + "_img' /></a>");
                }
            }

            if (nextArr != null) {// 不是最后一层
                if (currArr[1] == 0) {// 是叶子节点
                    // Example: as the second of two siblings, index 1 is not below 2 - 1, so
                    // lastNode.gif is used; the first sibling gets middleNode.gif.
                    if (currArr[0] < (nextArr[1] - 1)) {// 左侧没有形成Bar
                        sb.insert(0, "<img src='" + imgPath + "/middleNode.gif' />");
                    } else {
                        sb.insert(0, "<img src='" + imgPath + "/lastNode.gif' />");
                    }
                } else {// 是中间节点
                    if (currArr[0] < (nextArr[1] - 1)) {// 左侧没有形成Bar
                        if (i > 0) {
                            sb.insert(0, "<img src='" + imgPath + "/verticalNode.gif' />");
                        } else {
                            sb.insert(0, "<img src='" + imgPath + "/middleNode.gif' />");
                        }
                    } else {
                        if (i > 0) {
                            sb.insert(0, "<img src='" + imgPath + "/blankNode.gif' />");
                        } else {
                            sb.insert(0, "<img src='" + imgPath + "/lastNode.gif' />");
                        }
                    }
                }
            }
        }
        return sb.toString();
    }

    /**
     * 得到指定树的图形
     * 
     * @param tree
     *            指定的树
     * @param treeTblId
     *            树表格ID
     * @param imgPath
     *            树表格所在的虚拟路径
     * @return 指定树的图形
     */
    public static String getNodeImg(TreeWrapper tree, String treeTblId, String imgPath) {
        // Produces the same markup as getModernNodeImg for the same arguments.
        Vector vct = tree.getInheritVector();
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < vct.size(); i++) {
            int[] currArr = (int[]) vct.get(i);
            int[] nextArr = null;
            if (!(i == (vct.size() - 1))) {
                nextArr = (int[]) vct.get(i + 1);
            }

            if (currArr[1] == 0) {// 叶子节点
                sb.insert(0, "<img src='" + imgPath + "/childNode.gif' />");
            } else {// 有子节点
                if (i == 0) {
                    sb.insert(0, "<a href='#' onclick='return doClickNode(" + treeTblId + ",\"" + tree.getInheritString() + "\")'>" + "<img src='" + imgPath + "/parentNode.gif' border='0' id='" + tree.getInheritString() + "_img' /></a>");
                }
            }

            if (nextArr != null) {// 不是最后一层
                if (currArr[1] == 0) {// 是叶子节点
                    if (currArr[0] < (nextArr[1] - 1)) {// 左侧没有形成Bar
                        sb.insert(0, "<img src='" + imgPath + "/middleNode.gif' />");
                    } else {
                        sb.insert(0, "<img src='" + imgPath + "/lastNode.gif' />");
                    }
                } else {// 是中间节点
                    if (currArr[0] < (nextArr[1] - 1)) {// 左侧没有形成Bar
                        if (i > 0) {
                            sb.insert(0, "<img src='" + imgPath + "/verticalNode.gif' />");
                        } else {
                            sb.insert(0, "<img src='" + imgPath + "/middleNode.gif' />");
                        }
                    } else {
                        if (i > 0) {
                            sb.insert(0, "<img src='" + imgPath + "/blankNode.gif' />");
                        } else {
                            sb.insert(0, "<img src='" + imgPath + "/lastNode.gif' />");
                        }
                    }
                }
            }
        }
        return sb.toString();
    }

    /**
     * <p>
     * 用下列格式描述树 <br>
     * <pre>
     *          　　　　　┬Company1
     *          　　　　　　　　└Dept11
     *          　　　　　　　　　　　└Dept12
     *          　　　　　　　　　　　　　　　└Dept121
     *          　　　　　　　　　　　　　└Company2
     *          　　　　　　　　　　　　　　　　└Dept21
     *          &quot;</pre>
     * 
     * </p>
     * 
     * <p>
     * 以字符形象的描述该树
     * </p>
     * 
     * 
     * @param tree
     *            指定树
     * @return 描述树的字符串
     */
    public static String getNodeDesc(TreeWrapper tree) {
        // Builds the prefix for a single node with the same rules as one line of toString, but
        // without the node id.
        Vector vct = tree.getInheritVector();
        StringBuffer sbNode = new StringBuffer();

        for (int j = 0; j < vct.size(); j++) {
            int[] currArr = (int[]) vct.get(j);
            int[] nextArr = null;
            if (!(j == (vct.size() - 1))) {
                nextArr = (int[]) vct.get(j + 1);
            }

            // The current node's level shows "─" for a leaf, "┌" for the root with children and
            // "┬" for any other node with children.
            if (currArr[1] == 0) {// 叶子节点
                sbNode.insert(0, "─");
            } else {// 有子节点
                if (j == 0) {
                    if (tree == tree.getRoot()) {
                        sbNode.insert(0, "┌");
                    } else {
                        sbNode.insert(0, "┬");
                    }
                }
            }
            if (nextArr != null) {// 不是最后一层
                if (currArr[1] == 0) {// 是叶子节点
                    // Compares this level's sibling index with the parent's child count minus one
                    // to choose between a continuing branch and a final one.
                    if (currArr[0] < (nextArr[1] - 1)) {// 左侧没有形成Bar
                        sbNode.insert(0, "├");
                    } else {
                        sbNode.insert(0, "└");
                    }
                } else {// 是中间节点
                    if (currArr[0] < (nextArr[1] - 1)) {// 左侧没有形成Bar
                        if (j > 0) {
                            sbNode.insert(0, "│");
                        } else {
                            sbNode.insert(0, "├");
                        }
                    } else {
                        if (j > 0) {
                            sbNode.insert(0, "　");
                        } else {
                            sbNode.insert(0, "└");
                        }
                    }
                }
            }
        }
        return sbNode.toString();
    }

    /**
     * 树的对xml结构的编织类
     */
    public static class Marshaller {
        /**
         * 设置标签的前半部分
         * 
         * @param tree
         *            设置的树
         * @param sb
         *            需要编辑的XML
         */
        public void setFormerPart(TreeWrapper tree, StringBuffer sb) {
            // Id and name are appended as they are, so a null id or name appears as the text
            // "null" in the attribute.
            sb.append("<item");
            sb.append(" id=\"").append(tree.getId()).append("\"");
            sb.append(" name=\"").append(tree.getName()).append("\">");
        }

        /**
         * 设置标签的后半部分
         * 
         * @param tw
         *            设置的树
         * @param sb
         *            需要编辑的XML
         */
        public void setLatterPart(TreeWrapper tw, StringBuffer sb) {
            // Closes the element opened by setFormerPart; a subclass that changes one of these
            // parts has to keep the pair matching.
            sb.append("</item>");
        }

        /**
         * 是否跳过该树的显示
         * 
         * @param tree
         *            检查的树
         * @return false表示默认，不跳过
         */
        public boolean isSkip(TreeWrapper tree) {
            // Returning true in a subclass leaves out the node and all its descendants from the
            // XML.
            return false;
        }
    }

}
