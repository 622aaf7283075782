package unnamed;

/** An indicator of the current page. */
public interface PagingIndicator {
  void setColor(int color);

  void setPageCount(int pageCount);

  void setCurrentPage(int pageIndex, float pageOffset);
}
