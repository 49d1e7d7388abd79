/*
 * Handles POST /changePassword: resets the password with the mailed token, then logs the user in
 * with the new password in the same request and returns the public user view.
 */
package fr.braravio.security.web;

import fr.braravio.security.service.UserService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

@Controller
@RequestMapping("/changePassword")
public class ChangePasswordController {

    @Autowired
    private UserService userService;
    @Autowired
    private LoginController loginController;

    @RequestMapping(method = RequestMethod.POST)
    public AuthenticatedUserPublic changePassword(HttpServletRequest request, HttpServletResponse response, @RequestParam("email") String email, @RequestParam("token") String token, @RequestParam("newPassword") String newPassword, @RequestParam("newPasswordConfirmed") String newPasswordConfirmed) {
        // The email parameter serves as the login, which UserService matches against username or
        // email. Any token or password error is thrown here, before the login step runs.
        userService.changePassword(email, token, newPassword, newPasswordConfirmed);
        return loginController.doLogin(request, response, email, newPassword);
    }

}
