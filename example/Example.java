import uk.co.jalraren.msdb.domain.contentpack.ContentPack;
import uk.co.jalraren.msdb.domain.shopping.ContentPackBasket;
import uk.co.jalraren.msdb.domain.shopping.MembershipPlan;
import uk.co.jalraren.msdb.domain.shopping.PriceBands;
import uk.co.jalraren.msdb.domain.shopping.ShoppingBasket;
import uk.co.jalraren.msdb.domain.user.User;
import uk.co.jalraren.msdb.services.shopping.ShoppingService;
import uk.co.jalraren.msdb.services.shopping.ShoppingServiceFactory;
import uk.co.jalraren.msdb.services.user.UserService;
import uk.co.jalraren.msdb.services.user.UserServiceFactory;
import uk.co.jalraren.msdb.services.user.remote.UserServiceRemote;
import uk.co.jalraren.msdb.stubs.StandInServer;

/**
 * msdb as a caller uses it: register a user, price a basket, then find the user again through the
 * remote user service, served here by the stand-in server.
 */
public class Example {
	public static void main(String[] args) throws Exception {
		UserService users = UserServiceFactory.getInstance().getService();
		User user = users.register("example_user", "secret");
		System.out.println("Registered " + user.getName());

		MembershipPlan plan = new MembershipPlan();
		plan.setName("Monthly");
		plan.setPriceUSD(4.99f);
		PriceBands packPrice = new PriceBands();
		packPrice.setPriceUSD(2.50f);
		ContentPack pack = new ContentPack();
		pack.setName("Sci-fi props");
		pack.setPrice(packPrice);
		ContentPackBasket line = new ContentPackBasket();
		line.setContentPack(pack);
		line.setType(ContentPackBasket.Type.CASH);
		ShoppingBasket basket = new ShoppingBasket();
		basket.setMembershipPlan(plan);
		basket.addContentPack(line);
		ShoppingService shop = ShoppingServiceFactory.getInstance().getService();
		// With "USD", CombinedPrice takes its default branch, so a cash amount of 7.49 with no
		// points prints as "$7.49".
		System.out.println("Basket: " + shop.getShoppingBasketPrice(basket, "USD").getDisplayPrice("USD"));

		StandInServer server = new StandInServer(0);
		System.setProperty("user.service.remote.servletUrl", "http://localhost:" + server.getPort() + "/MSDB/UserServiceRemoteServlet");
		User found = new UserServiceRemote().get("example_user");
		System.out.println("Found remotely: " + found.getName() + ", same id: " + found.getId().equals(user.getId()));
		server.stop();
		users.delete(user);
	}
}
