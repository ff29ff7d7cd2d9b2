/*
 * Holds one shared AppSession, created on the first getInstance call, which screens fill after a
 * server reply and read back when they draw. Location fields start from the device locale until a
 * resolved location overwrites them. Each list has two kinds of writer. The paged setters
 * (setPromotions, setWinningTickets, setInstantRewardCodes, setMyTasks) add a page through
 * appendPage. The Cache, setCurrentRaffles, setHistory, setRewardCodes and setCodeRewards setters
 * swap in a whole list. A screen that reloads from page one must pass null or a replacement list
 * first, or the old items stay ahead of the new ones.
 */
package com.dornebex;

import com.dornebex.models.CodeRewardModel;
import com.dornebex.models.FeedItem;
import com.dornebex.models.Promotion;
import com.dornebex.models.PromotionsModel;
import com.dornebex.models.RaffleModel;
import com.dornebex.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * In-memory session shared by the screens: the device location and the lists last loaded from the
 * server. Paged lists (promotions, winning tickets, instant reward codes, tasks) are appended into
 * one List instance, so an adapter holding that list sees every new page.
 */
public class AppSession
{
    /**
     * Null until the first getInstance call; after that it is the same object for the life of the
     * process.
     */
    private static AppSession instance;

    /**
     * Latitude and longitude stay 0.0 until setLatitude and setLongitude are called.
     */
    private double latitude;
    private double longitude;
    // the device locale's country until a location is resolved
    private String countryCode = AppUtils.getCountryCode();
    private String country = AppUtils.getCountryName();
    private String city;
    private String state;

    private List<Promotion> categories;
    private List<PromotionsModel> featuredPromotions;
    private List<PromotionsModel> promotions;
    private List<RaffleModel> tickets;
    private List<RaffleModel> winnerTickets;
    private List<RaffleModel> winningTickets;
    private List<CodeRewardModel> instantRewardCodes;
    private List<RaffleModel> myTasks;
    private List<FeedItem> rewardItems;

    private AppSession()
    {
    }

    /**
     * Synchronized so two threads calling at first use cannot each build a session and lose one
     * side's writes; later calls only return the stored instance.
     */
    public static synchronized AppSession getInstance()
    {
        if (instance == null)
        {
            instance = new AppSession();
        }
        return instance;
    }

    /**
     * Adds a page to a paged list. The first page creates the list; later pages go into the same
     * instance. A null page clears the list.
     */
    private static <T> List<T> appendPage(List<T> list, List<T> page)
    {
        if (page == null)
        {
            // A null page sets the field to null rather than to an empty list, so the
            // isEmpty-based checks report true and the next page starts a fresh list.
            return null;
        }
        if (list == null)
        {
            // The first page goes into a new ArrayList, not the caller's page list, so later pages
            // never write into a list the caller still holds.
            list = new ArrayList<T>();
        }
        // For example, a held list of 20 and a page of 10 leave the same instance holding 30, in
        // arrival order, with duplicates kept as sent.
        list.addAll(page);
        return list;
    }

    private static boolean isEmpty(List<?> list)
    {
        // Null and an empty list count the same, so a list never loaded and a list loaded with no
        // items both read as empty.
        return list == null || list.isEmpty();
    }

    public void setLatitude(double latitude)
    {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude)
    {
        this.longitude = longitude;
    }

    public void setCountryCode(String countryCode)
    {
        this.countryCode = countryCode;
    }

    public String getCountryCode()
    {
        return countryCode;
    }

    /**
     * The country name, read back through getCountry.
     */
    public void setCountryName(String country)
    {
        this.country = country;
    }

    public String getCountry()
    {
        return country;
    }

    public void setCity(String city)
    {
        this.city = city;
    }

    public String getCity()
    {
        return city;
    }

    public void setState(String state)
    {
        this.state = state;
    }

    public String getState()
    {
        return state;
    }

    public List<Promotion> getCategories()
    {
        return categories;
    }

    public void setCategories(List<Promotion> categories)
    {
        this.categories = categories;
    }

    public boolean isCategoriesEmpty()
    {
        return isEmpty(categories);
    }

    public boolean needsCategoryRefresh()
    {
        // Same test as isCategoriesEmpty: it is true whenever no category is held.
        return isEmpty(categories);
    }

    public List<PromotionsModel> getFeaturedPromotions()
    {
        return featuredPromotions;
    }

    public void setFeaturedPromotions(List<PromotionsModel> featuredPromotions)
    {
        this.featuredPromotions = featuredPromotions;
    }

    public boolean isFeaturedEmpty()
    {
        return isEmpty(featuredPromotions);
    }

    public boolean isFeaturedPromotionsEmpty()
    {
        // Returns exactly what isFeaturedEmpty returns.
        return isFeaturedEmpty();
    }

    /**
     * The promotions of the opened category (or the expired ones), page after page.
     */
    public List<PromotionsModel> getPromotions()
    {
        return promotions;
    }

    public List<PromotionsModel> getLivePromotions()
    {
        // Another name for getPromotions; both return the same accumulated list.
        return getPromotions();
    }

    public boolean isPromotionsEmpty()
    {
        return isEmpty(promotions);
    }

    public boolean isLiveEmpty()
    {
        // Another name for isPromotionsEmpty.
        return isPromotionsEmpty();
    }

    public void setPromotions(List<PromotionsModel> page)
    {
        // Appends the page; passing null first clears the old category's items so the next page
        // starts a new list.
        promotions = appendPage(promotions, page);
    }

    public void setPromotionsCache(List<PromotionsModel> promotions)
    {
        // Replaces the list wholesale, and the list passed in becomes the one later setPromotions
        // pages are appended to, so the caller's list grows with them.
        this.promotions = promotions;
    }

    public List<RaffleModel> getTickets()
    {
        return tickets;
    }

    public void setTickets(List<RaffleModel> tickets)
    {
        this.tickets = tickets;
    }

    public boolean isTicketsEmpty()
    {
        return isEmpty(tickets);
    }

    public void addTicket(RaffleModel ticket)
    {
        // The first ticket creates the list; unlike the paged setters this adds one item at a time
        // and never clears.
        if (tickets == null)
        {
            tickets = new ArrayList<RaffleModel>();
        }
        tickets.add(ticket);
    }

    public List<RaffleModel> getWinnerTickets()
    {
        return winnerTickets;
    }

    public void setWinnerTickets(List<RaffleModel> winnerTickets)
    {
        this.winnerTickets = winnerTickets;
    }

    public boolean isWinnerTicketsEmpty()
    {
        return isEmpty(winnerTickets);
    }

    /**
     * The raffles of a prize claim are the winner tickets stored just before it.
     */
    public List<RaffleModel> getRaffles()
    {
        // Returns the same list as getWinnerTickets, so a claim screen reads whatever
        // setWinnerTickets stored last.
        return getWinnerTickets();
    }

    public List<RaffleModel> getWinningTickets()
    {
        return winningTickets;
    }

    public void setWinningTickets(List<RaffleModel> page)
    {
        // Appends a page to the list that setCurrentRaffles and setHistory also replace.
        winningTickets = appendPage(winningTickets, page);
    }

    public boolean needsWinningTickets()
    {
        return isEmpty(winningTickets);
    }

    public void setCurrentRaffles(List<RaffleModel> winningTickets)
    {
        // setCurrentRaffles and setHistory both overwrite winningTickets, so the three views share
        // one field and the last writer wins.
        this.winningTickets = winningTickets;
    }

    public void setHistory(List<RaffleModel> winningTickets)
    {
        this.winningTickets = winningTickets;
    }

    public List<CodeRewardModel> getInstantRewardCodes()
    {
        return instantRewardCodes;
    }

    public void setInstantRewardCodes(List<CodeRewardModel> page)
    {
        // Appends a page; the accumulated index is the position setCodeRedeemable expects.
        instantRewardCodes = appendPage(instantRewardCodes, page);
    }

    public boolean needsInstantRewardCodes()
    {
        return isEmpty(instantRewardCodes);
    }

    public void setRewardCodes(List<CodeRewardModel> instantRewardCodes)
    {
        // setRewardCodes and setCodeRewards both replace the list that setInstantRewardCodes
        // appends to.
        this.instantRewardCodes = instantRewardCodes;
    }

    public void setCodeRewards(List<CodeRewardModel> instantRewardCodes)
    {
        this.instantRewardCodes = instantRewardCodes;
    }

    /**
     * Marks the code at position as redeemed (redeemable false), so the list animates its check.
     */
    public void setCodeRedeemable(int position, boolean redeemable)
    {
        // The position counts across all appended pages; List.get throws IndexOutOfBoundsException
        // outside 0 to size minus 1.
        CodeRewardModel code = instantRewardCodes.get(position);
        code.setRedeemable(redeemable);
        // After this call newlyRedeemed is always the opposite of redeemable: passing false sets
        // newlyRedeemed to true.
        code.setNewlyRedeemed(!redeemable);
    }

    public List<RaffleModel> getMyTasks()
    {
        return myTasks;
    }

    public void setMyTasks(List<RaffleModel> page)
    {
        // Appends a page; setMyTasksCache replaces the same field.
        myTasks = appendPage(myTasks, page);
    }

    public boolean needsMyTasks()
    {
        return isEmpty(myTasks);
    }

    public void setMyTasksCache(List<RaffleModel> myTasks)
    {
        // The list passed in becomes the one later setMyTasks pages are appended to.
        this.myTasks = myTasks;
    }

    public void setRewardItems(List<FeedItem> rewardItems)
    {
        this.rewardItems = rewardItems;
    }
}
