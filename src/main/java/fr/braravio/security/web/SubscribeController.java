package fr.braravio.security.web;

import fr.braravio.security.domain.DomainUser;
import fr.braravio.security.service.UserService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
@RequestMapping("/subscribe")
public class SubscribeController {

    @Autowired
    private UserService userService;
    @Autowired
    private LoginController loginController;

    /**
     * Create a user
     *
     * @api {json} <code>POST /subscribe</code> Subscribe
     * @apiName AuthenticatedUserPublic
     * @apiGroup Users
     * @apiDescription Subscribe as a user
     * @apiParam  username string Username of the user
     * @apiParam  authorities string[] Authorities of this user, may be empty
     *
     * @apiSuccess message The infomration
     * @apiSuccessExample Success-Response:
     *      200 OK
     *      {
     *          "username": "resource.name"
     *          "authorities": []
     *      }
     */
    @RequestMapping(method = RequestMethod.POST)
    public AuthenticatedUserPublic create(HttpServletRequest request, HttpServletResponse response, @RequestBody DomainUser user) {
        userService.create(user);
        return loginController.doLogin(request, response, user.getEmail(), user.getPassword());
    }

}
