/*
 * Handles POST /lostPassword: creates a reset token for the given username or email and mails it
 * in the request's locale. It then returns the submitted login, never the token or the stored
 * address.
 */
package fr.braravio.security.web;

import fr.braravio.rest.data.PrimitiveValue;
import fr.braravio.security.service.UserService;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

@Controller
@RequestMapping("/lostPassword")
public class LostPasswordController {

    @Autowired
    private UserService userService;

    @RequestMapping(method = RequestMethod.POST)
    public PrimitiveValue lostPassword(HttpServletRequest request, @RequestParam("username") String username) {
        // An unknown login raises InvalidUsernameException inside UserService before any token is
        // stored or mail is sent.
        userService.sendLostPasswordMail(username, request.getLocale());
        return PrimitiveValue.from(username);
    }

}
