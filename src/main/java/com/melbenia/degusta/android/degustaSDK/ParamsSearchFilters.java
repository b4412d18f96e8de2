/*
 * Carries the settings of one search request: text query, sort, paging, user location, filters, a
 * target circle and price and score ranges. The constructor creates a fresh HighlightComment and
 * fixes the device name and type, so callers only set what changes per search. Two getters fill
 * defaults on demand: getParamsFiltersModel creates an empty filters model, and getSearch_type
 * falls back to "restaurants". The static helpers work apart from any instance, storing or
 * removing the chosen price range and sort in the Reservoir cache under keys from CacheKeys.
 */
package com.melbenia.degusta.android.degustaSDK;

import com.anupcowkur.reservoir.Reservoir;
import com.melbenia.degusta.android.lib.CacheKeys;
import com.melbenia.degusta.android.model.Paises;

public class ParamsSearchFilters
{
    String device_name;
    String device_type;
    String search_type;
    String q;
    String sort;
    HighlightComment highlight;
    ParamsFiltersModel filters;
    /**
     * limit and offset start at 0 and no_ads at false until set; nothing here checks their range.
     */
    int limit;
    int offset;
    ParamsLocationModel user_location;
    boolean no_ads;
    ParamsTargetCircle target_circle;
    ParamsPriceRange price_range;
    ParamsScoreRange score_range;

    public ParamsScoreRange getScore_range()
    {
        return score_range;
    }

    public void setScore_range(ParamsScoreRange score_range)
    {
        this.score_range = score_range;
    }

    public ParamsSearchFilters()
    {
        highlight = new HighlightComment();
        device_name = "ANDROID";
        device_type = "movil";
    }

    public ParamsFiltersModel getFilters()
    {
        return filters;
    }

    public void setFilters(ParamsFiltersModel filters)
    {
        this.filters = filters;
    }

    public HighlightComment getHighlight()
    {
        return highlight;
    }

    public void setHighlight(HighlightComment highlight)
    {
        this.highlight = highlight;
    }

    public boolean getNo_ads()
    {
        return no_ads;
    }

    public void setNo_ads(boolean no_ads)
    {
        this.no_ads = no_ads;
    }

    public ParamsTargetCircle getTarget_circle()
    {
        return target_circle;
    }

    public void setTarget_circle(ParamsTargetCircle target_circle)
    {
        this.target_circle = target_circle;
    }

    public int getOffset()
    {
        return offset;
    }

    public void setOffset(int offset)
    {
        this.offset = offset;
    }

    /**
     * Stores the selected price button object under CacheKeys.FIlTERS_PRICE. Any exception, such
     * as the cache not being ready, is only printed, so the caller cannot tell whether the value
     * was written.
     */
    public static void save_price_range(Paises.Countries.Cities.ButtonPrices price_range)
    {
        try
        {
            Reservoir.put(CacheKeys.FIlTERS_PRICE, price_range);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Removes the cached price range; a failure is printed and swallowed, as in the save helpers.
     */
    public static void delete_price_range()
    {
        try
        {
            Reservoir.delete(CacheKeys.FIlTERS_PRICE);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Follows the same pattern as save_price_range, keyed by CacheKeys.FILTERS_ORDER; the stored
     * value does not change the sort field of any instance.
     */
    public static void save_sort(String sort)
    {
        try
        {
            Reservoir.put(CacheKeys.FILTERS_ORDER, sort);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static void delete_sort()
    {
        try
        {
            Reservoir.delete(CacheKeys.FILTERS_ORDER);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public ParamsLocationModel getUser_location()
    {
        return user_location;
    }

    public void setUser_location(ParamsLocationModel user_location)
    {
        this.user_location = user_location;
    }

    /**
     * Unlike getFilters, which may return null, this never returns null. The first call on an
     * unset field stores a new empty model, and later calls return that same object, so edits to
     * it persist. The filters field is shared with getFilters, setFilters and
     * setParamsFiltersModel.
     */
    public ParamsFiltersModel getParamsFiltersModel()
    {
        if (filters == null)
        {
            filters = new ParamsFiltersModel();
        }
        return filters;
    }

    public void setParamsFiltersModel(ParamsFiltersModel filtersModel)
    {
        this.filters = filtersModel;
    }

    /**
     * A null value is replaced by "restaurants" and kept, so the field is no longer null after the
     * first call; an empty string is returned unchanged.
     */
    public String getSearch_type()
    {
        if (search_type == null)
        {
            search_type = "restaurants";
        }
        return search_type;
    }

    public void setSearch_type(String search_type)
    {
        this.search_type = search_type;
    }

    public String getQ()
    {
        return q;
    }

    public void setQ(String q)
    {
        this.q = q;
    }

    public String getSort()
    {
        return sort;
    }

    public void setSort(String sort)
    {
        this.sort = sort;
    }

    public int getLimit()
    {
        return limit;
    }

    public void setLimit(int limit)
    {
        this.limit = limit;
    }

    public ParamsPriceRange getPrice_range()
    {
        return price_range;
    }

    public void setPrice_range(ParamsPriceRange price_range)
    {
        this.price_range = price_range;
    }
}
