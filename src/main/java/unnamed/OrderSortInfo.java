package unnamed;

/**
 * The order chosen in the sort panel: a column to order by (first group) and a direction (second
 * group). prepare() turns the choice into the texts the panel stores.
 */
public class OrderSortInfo {
    private int group1Choice;
    private int group2Choice;
    private String orderByName;
    private int orderByColumn;
    private int sortOrder;

    private String sortText;
    private String orderBy;
    private String orderById;
    private String group1Index;
    private String group2Index;

    /**
     * @param group1Choice chosen item of the first group
     * @param orderByName its title
     * @param orderByColumn its column id
     * @param group2Choice chosen item of the second group
     * @param sortOrder its sortorder value (0 high to low, 1 low to high)
     */
    public OrderSortInfo(int group1Choice, String orderByName, int orderByColumn, int group2Choice,
            int sortOrder) {
        this.group1Choice = group1Choice;
        this.orderByName = orderByName;
        this.orderByColumn = orderByColumn;
        this.group2Choice = group2Choice;
        this.sortOrder = sortOrder;
    }

    public void prepare() {
        orderBy = orderByName;
        orderById = String.valueOf(orderByColumn);
        sortText = "sortorder=" + sortOrder + "\nsortid=" + orderByColumn;
        group1Index = String.valueOf(group1Choice);
        group2Index = String.valueOf(group2Choice);
    }

    /** The sort part of a page request, "sortorder=..\nsortid=..". */
    public String getSortText() {
        return sortText;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public String getOrderById() {
        return orderById;
    }

    public String getGroup1Index() {
        return group1Index;
    }

    public String getGroup2Index() {
        return group2Index;
    }
}
